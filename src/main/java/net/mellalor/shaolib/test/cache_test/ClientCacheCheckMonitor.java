/*
 * Drives a client-side cache check: while the player's m_21205_ stack is the cache token, each
 * clientTick sends the server a ray along the player's look, and receiveResult draws the answer as
 * outlines. The two methods share no state here; receiveResult takes the block position, exact hit
 * point and block type that RequestServerClipPacket's handler sends back.
 */
package net.mellalor.shaolib.test.cache_test;

import com.verr1.controlcraft.foundation.managers.ClientOutliner;
import com.verr1.controlcraft.utils.MathUtils;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.mellalor.shaolib.ShaoLibMod;
import net.mellalor.shaolib.caching.data.BlockType;
import net.mellalor.shaolib.index.ShaoPackets;
import net.mellalor.shaolib.test.test_packet.RequestServerClipPacket;

import org.valkyrienskies.mod.api.ValkyrienSkies;

public class ClientCacheCheckMonitor {

    protected static Player player(){
        return Minecraft.m_91087_().f_91074_;
    }

    /**
     * Returns false when there is no local player, so clientTick never reaches its player() calls
     * with null.
     */
    protected static boolean isTokenInHand() {
        if(player() == null) return false;
        return player().m_21205_().m_150930_(ShaoLibMod.CACHE_TOKEN.get());
    }


    /**
     * There is no rate limit, so every call made with the token held sends one packet.
     */
    public static void clientTick(){
        if(!isTokenInHand()) return;
        Vec3 start = player().m_146892_();
        Vec3 look = player().m_20154_();
        // The server clamps longer rays anyway.
        Vec3 end = start.m_82549_(look.m_82490_(RequestServerClipPacket.MAX_CLIP_RANGE));
        // The negation of m_6047_() picks the server's purely cached clip or its actual-or-cached
        // clip.
        boolean onlyCached = !player().m_6047_();
        ShaoPackets.getChannel().sendToServer(new RequestServerClipPacket(start, end, onlyCached));
    }

    public static void receiveResult(BlockPos occlusion, Vec3 preciseOcclusion, BlockType type){
        // The switch expression covers AIR, SOLID and LIQUID with no default, so a new BlockType
        // constant stops this compiling until it is given a colour.
        int color = switch (type){
            case AIR -> Color.GREEN.getRGB();
            case SOLID -> Color.RED.getRGB();
            case LIQUID -> Color.YELLOW.getRGB();
        };
        ClientOutliner.drawOutline(occlusion,
                color,
                "ClientCacheCheckMonitor");
        // Marks the exact hit point with a small cube of radius 0.05, kept under its own label
        // apart from the block outline's.
        ClientOutliner.drawOutline(
                ValkyrienSkies.toMinecraft(MathUtils.centerWithRadius(ValkyrienSkies.toJOML(preciseOcclusion), 0.05)),
                Color.MAGENTA.getRGB(),
                "ClientPrecise",
                0.4, 0.0625);
    }

}
