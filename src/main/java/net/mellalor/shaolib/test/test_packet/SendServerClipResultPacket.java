/*
 * Carries a server clip result to the client: the occluding block, the exact hit point and its
 * BlockType. It is encoded as seven fields in a fixed order, and handle() queues the result for
 * ClientCacheCheckMonitor.receiveResult.
 */
package net.mellalor.shaolib.test.test_packet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.mellalor.shaolib.caching.data.BlockType;
import net.mellalor.shaolib.network.packets.SimplePacketBase;
import net.mellalor.shaolib.test.cache_test.ClientCacheCheckMonitor;

public class SendServerClipResultPacket extends SimplePacketBase {
    final BlockPos occlusion;
    final Vec3 preciseOcclusion;
    final BlockType type;

    public SendServerClipResultPacket(BlockPos occlusion, Vec3 preciseOcclusion, BlockType type) {
        this.occlusion = occlusion;
        this.preciseOcclusion = preciseOcclusion;
        this.type = type;
    }

    /**
     * Reads must stay in the same order and types as write().
     */
    public SendServerClipResultPacket(FriendlyByteBuf buf) {
        occlusion = new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        preciseOcclusion = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        // The type travels as its ordinal, so an out-of-range int throws
        // ArrayIndexOutOfBoundsException, and reordering BlockType changes what is received.
        type = BlockType.values()[buf.readInt()];
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.writeInt(occlusion.m_123341_());
        buffer.writeInt(occlusion.m_123342_());
        buffer.writeInt(occlusion.m_123343_());
        buffer.writeDouble(preciseOcclusion.f_82479_);
        buffer.writeDouble(preciseOcclusion.f_82480_);
        buffer.writeDouble(preciseOcclusion.f_82481_);
        buffer.writeInt(type.ordinal());
    }

    @Override
    public boolean handle(NetworkEvent.Context context) {
        // The work is deferred with enqueueWork, and true is returned at once so the channel marks
        // the packet handled.
        context.enqueueWork(() -> ClientCacheCheckMonitor.receiveResult(occlusion, preciseOcclusion, type));
        return true;
    }
}
