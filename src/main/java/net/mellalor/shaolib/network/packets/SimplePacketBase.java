/*
 * Base type for the channel's packets: each one writes its own fields to a buffer and handles
 * itself on receipt.
 */
package net.mellalor.shaolib.network.packets;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public abstract class SimplePacketBase {
    public abstract void write(FriendlyByteBuf buffer);

    /**
     * Returns whether the packet was handled.
     */
    public abstract boolean handle(NetworkEvent.Context context);
}
