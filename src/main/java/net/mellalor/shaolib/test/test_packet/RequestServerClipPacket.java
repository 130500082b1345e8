/*
 * Carries a ray request from client to server and answers it with a clip. The wire format is three
 * start doubles, three end doubles and the onlyCached flag, written by write and read back in the
 * same order by the buffer constructor. On the server, handle keeps only the direction and length
 * of the sent ray, rebuilds it from the sender's own position, caps it at MAX_CLIP_RANGE, clips
 * through LodRaycasts and sends the hit block, hit point and block type back to that player.
 */
package net.mellalor.shaolib.test.test_packet;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.mellalor.shaolib.api.LodRaycasts;
import net.mellalor.shaolib.caching.data.BlockType;
import net.mellalor.shaolib.index.ShaoPackets;
import net.mellalor.shaolib.network.packets.SimplePacketBase;

public class RequestServerClipPacket extends SimplePacketBase {
    /**
     * Cap on the ray length the server will clip; the client also sizes its rays with it.
     */
    public static final double MAX_CLIP_RANGE = 20;

    final Vec3 start;
    final Vec3 end;
    /**
     * Selects clipPurelyCached when true and clipActualOrCached otherwise.
     */
    final boolean onlyCached;

    public RequestServerClipPacket(Vec3 start, Vec3 end, boolean onlyCached){
        this.start = start;
        this.end = end;
        this.onlyCached = onlyCached;
    }

    /**
     * Reads must match write field for field, so a change on either side needs the same change on
     * the other.
     */
    public RequestServerClipPacket(FriendlyByteBuf buf){
        start = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        end = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        onlyCached = buf.readBoolean();
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.writeDouble(start.f_82479_);
        buffer.writeDouble(start.f_82480_);
        buffer.writeDouble(start.f_82481_);
        buffer.writeDouble(end.f_82479_);
        buffer.writeDouble(end.f_82480_);
        buffer.writeDouble(end.f_82481_);
        buffer.writeBoolean(onlyCached);
    }

    @Override
    public boolean handle(NetworkEvent.Context context) {
        context.enqueueWork(() -> {
            ServerPlayer p = context.getSender();
            if (p == null) return;
            ServerLevel world = p.m_284548_();

            // The client's start is not used as the origin; only end minus start matters, applied
            // from the sender's m_146892_(), the same call the client used for start.
            Vec3 origin = p.m_146892_();
            Vec3 direction = end.m_82546_(start);
            double length = direction.m_82553_();
            // NaN or infinite coordinates make the length non-finite, and the request is dropped
            // with no reply.
            if (!Double.isFinite(length)) return;
            // Example: start (0,0,0) and end (0,0,50) give length 50 > 20, so direction is scaled
            // by 20/50 = 0.4 to (0,0,20); shorter rays are kept as sent.
            if (length > MAX_CLIP_RANGE) {
                direction = direction.m_82490_(MAX_CLIP_RANGE / length);
            }
            Vec3 target = origin.m_82549_(direction);

            // Fluids are included in both cases, unlike the RaycastGun comparison shots.
            BlockHitResult result = onlyCached ?
                    LodRaycasts.clipPurelyCached(world, origin, target, true) :
                    LodRaycasts.clipActualOrCached(world, origin, target, true);

            // No reply is sent when the clip yields null.
            if(result == null) return;

            // The block type is looked up at the hit block through getActualOrCached, whichever
            // clip produced the hit.
            BlockType type = BlockType.of(LodRaycasts.getActualOrCached(world, result.m_82425_()));

            SendServerClipResultPacket packet = new SendServerClipResultPacket(result.m_82425_(), result.m_82450_(), type);
            ShaoPackets.sendToPlayer(packet, p);
        });
        // Returns true even when the queued work bails out early.
        return true;
    }
}
