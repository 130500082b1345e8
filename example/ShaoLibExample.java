// Plays Forge's and the game's part to start ShaoLib (README: start command): loads the mod, builds a small
// overworld, posts its chunk loads, then uses the raycast gun in each mode and holds the cache token for a tick.
import com.verr1.controlcraft.foundation.managers.ClientOutliner;

import java.nio.file.Files;
import java.nio.file.Path;

import net.mellalor.shaolib.Config;
import net.mellalor.shaolib.ShaoLib;
import net.mellalor.shaolib.ShaoLibMod;
import net.mellalor.shaolib.index.ShaoPackets;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ShaoLibExample {
    public static void main(String[] args) throws Exception {
        // Each run gets a fresh temporary game directory, and the current server is set before the
        // mod is loaded into it, the same order TestWorld keeps.
        final Path game = Files.createTempDirectory("shaolib-example");
        ServerLifecycleHooks.setCurrentServer(new MinecraftServer(game.resolve("world")));
        ModLoader.load(ShaoLibMod.class, game, Config.class);

        // Three chunks along x: a stone floor at y 63, water on it at x 8-15, a stone wall at x 40.
        final ServerLevel level = new ServerLevel(Level.f_46428_, -64, 384);
        // x runs from 0 to 47, so the build spans chunks 0, 1 and 2 along x at chunk z 0.
        for (int x = 0; x < 48; x++) {
            for (int z = 0; z < 16; z++) {
                level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
                if (x >= 8 && x < 16) level.m_46597_(new BlockPos(x, 64, z), Blocks.f_49990_.m_49966_());
                // The wall stands only in column x 40, which is chunk 2 since 40 >> 4 is 2, and
                // rises 16 blocks from y 64 to 79.
                for (int y = 64; x == 40 && y < 80; y++) level.m_46597_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
            }
        }
        // Each chunk is marked present before its load event is posted, and ShaoLibMod.onChunkLoad
        // hands that event to the cache.
        for (int chunkX = 0; chunkX < 3; chunkX++) {
            level.setChunkPresent(new ChunkPos(chunkX, 0), true);
            MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(level, new LevelChunk(new ChunkPos(chunkX, 0))));
        }
        // Polls every 20 ms until WORKER reports three entries or 10 seconds pass, and carries on
        // either way; the print below shows how many arrived.
        for (long deadline = System.currentTimeMillis() + 10_000; ShaoLib.WORKER.size() < 3 && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(20);
        }
        level.setChunkPresent(new ChunkPos(2, 0), false);
        System.out.println("chunks cached: " + ShaoLib.WORKER.size() + "; chunk (2, 0) unloaded, its wall now read from the cache");

        final ServerPlayer player = new ServerPlayer(level);
        // x 28.5 lies in chunk 1, 11.5 blocks short of the wall's west face at x 40.
        player.m_6034_(28.5, 64, 8.5);
        player.m_146922_(-90); // facing east, toward the wall
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ShaoLibMod.RAYCAST_GUN.get()));
        // Use 0 fires once without sneaking; uses 1 to 4 each fire once sneaking and then once
        // not, nine uses in all.
        for (int use = 0; use < 5; use++) {
            player.setShiftKeyDown(true);
            if (use > 0) ShaoLibMod.RAYCAST_GUN.get().m_7203_(level, player, InteractionHand.MAIN_HAND);
            player.setShiftKeyDown(false);
            ShaoLibMod.RAYCAST_GUN.get().m_7203_(level, player, InteractionHand.MAIN_HAND);
        }
        // Both lists are printed only after all nine uses, in the order they were filled.
        player.actionBar.forEach(line -> System.out.println("action bar: " + line));
        player.chat.forEach(line -> System.out.println("chat: " + line));

        // The client player copies the server player's place and yaw, is installed on the
        // Minecraft instance, and the channel's client connection is pointed at the server player.
        final Player client = new Player();
        client.m_6034_(28.5, 64, 8.5);
        client.m_146922_(-90);
        client.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ShaoLibMod.CACHE_TOKEN.get()));
        Minecraft.m_91087_().f_91074_ = client;
        ShaoPackets.getChannel().clientConnection = player;
        // Posting an END-phase client tick runs ClientCacheCheckMonitor.clientTick through
        // ShaoLibMod.onClientTick.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // The & 0xFFFFFF keeps the low 24 bits of the colour, so 0xFF00FF00 prints as #00FF00.
        ClientOutliner.OUTLINES.forEach((slot, outline) ->
                System.out.printf("outline %s: %s colour #%06X%n", slot, outline.shape(), outline.color() & 0xFFFFFF));
    }
}
