/*
 * Tests the two debug items. The raycast gun is used by a server player and reports its clip
 * results to chat and its mode to the action bar. The cache token, on a client tick, sends a clip
 * request and has the server's reply drawn into ClientOutliner slots. Each test starts from the
 * pose and stone wall the constructor sets up, and reads results from the player's message lists
 * and the outline map.
 */
package net.mellalor.shaolib.test;

import static net.mellalor.shaolib.TestWorld.STONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.verr1.controlcraft.foundation.managers.ClientOutliner;

import java.awt.Color;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.mellalor.shaolib.ShaoLib;
import net.mellalor.shaolib.ShaoLibMod;
import net.mellalor.shaolib.TestWorld;
import net.mellalor.shaolib.caching.data.BlockType;
import net.mellalor.shaolib.index.ShaoPackets;
import net.mellalor.shaolib.test.test_packet.RequestServerClipPacket;

import org.junit.jupiter.api.Test;

/**
 * The player stands at (2.5, 64, 8.5) looking east; a stone wall stands at x 20.
 */
class DebugToolsTest {
    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = new ServerPlayer(level);

    /**
     * With yaw -90 the stub Entity looks along (1, 0, 0), and its eye sits at y 65.62. The wall
     * spans z 0 to 15 in block row y 65, so the ray at z 8.5 meets its face at x 20.
     */
    DebugToolsTest() {
        player.m_6034_(2.5, 64, 8.5);
        player.m_146922_(-90);
        for (int z = 0; z < 16; z++) level.m_46597_(new BlockPos(20, 65, z), STONE);
    }

    @Test
    void raycastGunCyclesItsStoredModeOnSneakUseAndReportsItsClipOnUse() {
        final Item gun = ShaoLibMod.RAYCAST_GUN.get();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(gun));
        gun.m_7203_(level, player, InteractionHand.MAIN_HAND);
        final String wall = "BLOCK at (20.00, 65.62, 8.50)";
        assertEquals(List.of("clip mode: PRECISE", "hit: " + wall, "precise: " + wall, "error: 0.0", "hit: " + wall), lines(player.chat));

        player.setShiftKeyDown(true);
        // Each sneaking use moves to the next mode, and the sixth wraps from PRECISE back to SHIP,
        // so five modes cycle in the order listed.
        for (int use = 0; use < 6; use++) {
            assertEquals(InteractionResult.SUCCESS, gun.m_7203_(level, player, InteractionHand.MAIN_HAND).m_19089_());
        }
        assertEquals(List.of("SHIP", "ACTUAL_OR_CACHED", "ACTUAL_OR_CACHED_AND_CHECKED", "PURELY_CACHED", "PRECISE", "SHIP"),
                lines(player.actionBar).stream().map(line -> line.replace("setting fire mode at: ", "")).toList());
        player.setShiftKeyDown(false);
        player.chat.clear();
        gun.m_7203_(level, player, InteractionHand.MAIN_HAND);
        // In SHIP mode the ray misses and ends at x 1002.5, which is 1000 from the eye at x 2.5.
        // The error is its distance to the precise hit: 1002.5 - 20 = 982.5.
        assertEquals(List.of("clip mode: SHIP", "hit: MISS at (1002.50, 65.62, 8.50)", "precise: " + wall, "error: 982.5"),
                lines(player.chat).subList(0, 4));

        player.chat.clear();
        // The second argument makes this a client-side level, where the gun must return PASS
        // without casting.
        final Level client = new Level(Level.f_46428_, true, -64, 384);
        assertEquals(InteractionResult.PASS, gun.m_7203_(client, player, InteractionHand.MAIN_HAND).m_19089_());
        assertTrue(player.chat.isEmpty(), "nothing is cast on the client");
    }

    @Test
    void cacheTokenTickSendsAClipRequestAndDrawsTheServersReply() throws Exception {
        level.m_46597_(new BlockPos(15, 65, 8), TestWorld.WATER);
        TestWorld.load(level, 0, 0);
        TestWorld.load(level, 1, 0);
        TestWorld.await(() -> ShaoLib.getCached(level, new BlockPos(15, 65, 8)) == BlockType.LIQUID);
        // This stone is placed after chunk (0, 0) was cached with the water at x 15. The plain
        // tick outlines x 15, and the sneaking tick outlines this stone at x 10.
        level.m_46597_(new BlockPos(10, 65, 8), STONE);
        final Player client = new Player();
        client.m_6034_(2.5, 64, 8.5);
        client.m_146922_(-90);
        Minecraft.m_91087_().f_91074_ = client;
        ShaoPackets.getChannel().clientConnection = player;
        ClientOutliner.OUTLINES.clear();

        tick();
        assertTrue(ClientOutliner.OUTLINES.isEmpty(), "no token, nothing sent");
        client.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ShaoLibMod.CACHE_TOKEN.get()));
        tick();
        assertOutline(new BlockPos(15, 65, 8), Color.YELLOW);
        assertEquals(Color.MAGENTA.getRGB(), ClientOutliner.OUTLINES.get("ClientPrecise").color());
        client.setShiftKeyDown(true);
        tick();
        assertOutline(new BlockPos(10, 65, 8), Color.RED);

        player.m_6034_(-30.5, 64, 8.5);
        // This is sent straight to the server, and the green outline in the monitor slot comes
        // from its reply.
        ShaoPackets.getChannel().sendToServer(new RequestServerClipPacket(new Vec3(0, 0, 0), new Vec3(50, 0, 0), true));
        assertOutline(new BlockPos(-11, 65, 8), Color.GREEN);
        ClientOutliner.OUTLINES.clear();
        ShaoPackets.getChannel().sendToServer(new RequestServerClipPacket(new Vec3(0, 0, 0), new Vec3(Double.NaN, 0, 0), true));
        assertTrue(ClientOutliner.OUTLINES.isEmpty(), "a NaN direction gets no reply");
    }

    /**
     * Posts one END-phase client tick on the Forge bus, where the token's handling is expected to
     * run.
     */
    private static void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static void assertOutline(BlockPos pos, Color color) {
        final ClientOutliner.Outline outline = ClientOutliner.OUTLINES.get("ClientCacheCheckMonitor");
        assertEquals(pos, outline.shape());
        assertEquals(color.getRGB(), outline.color());
    }

    /**
     * Component's toString gives its text here, so the lists compare as plain strings.
     */
    private static List<String> lines(List<Component> components) {
        return components.stream().map(Component::toString).toList();
    }
}
