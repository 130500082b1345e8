/*
 * Owns the mod's single SimpleChannel, registers its two packet types and sends a packet to one
 * server player. A peer must report the same protocol string on both sides, and each packet's
 * handle() result becomes the context's handled flag.
 */
package net.mellalor.shaolib.index;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.mellalor.shaolib.network.packets.SimplePacketBase;
import net.mellalor.shaolib.test.test_packet.RequestServerClipPacket;
import net.mellalor.shaolib.test.test_packet.SendServerClipResultPacket;

public class ShaoPackets {
    private static final String PROTOCOL_VERSION = "1";

    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("shaolib", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);

    public static void register() {
        // Ids follow registration order, 0 for the request and 1 for the result, so both sides
        // must register the two types in this same order.
        int id = 0;
        CHANNEL.registerMessage(id++, RequestServerClipPacket.class, RequestServerClipPacket::write,
                RequestServerClipPacket::new, ShaoPackets::handle);
        CHANNEL.registerMessage(id++, SendServerClipResultPacket.class, SendServerClipResultPacket::write,
                SendServerClipResultPacket::new, ShaoPackets::handle);
    }

    /**
     * Both message types share this handler, and the packet itself decides whether it counts as
     * handled.
     */
    private static void handle(SimplePacketBase packet, Supplier<NetworkEvent.Context> context) {
        context.get().setPacketHandled(packet.handle(context.get()));
    }

    public static SimpleChannel getChannel() {
        return CHANNEL;
    }

    public static void sendToPlayer(SimplePacketBase packet, ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
