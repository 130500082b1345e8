/*
 * Integration tests for the block-type chunk cache behind ShaoLib. Each test writes blocks into
 * the TestWorld level with m_46597_, then hands chunks to the cache through TestWorld.load, the
 * updateCache methods or a ChunkCacheWorker. It then checks the outcome as BlockType values,
 * column heights, section checks or region files under height_cache. Reads that depend on a load
 * or an update are wrapped in await before the plain assertions that follow them.
 */
package net.mellalor.shaolib.caching;

import static net.mellalor.shaolib.TestWorld.STONE;
import static net.mellalor.shaolib.TestWorld.WATER;
import static net.mellalor.shaolib.TestWorld.await;
import static net.mellalor.shaolib.TestWorld.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.mellalor.shaolib.Config;
import net.mellalor.shaolib.ShaoLib;
import net.mellalor.shaolib.TestWorld;
import net.mellalor.shaolib.caching.data.BlockType;

import org.joml.Matrix4d;
import org.joml.primitives.AABBi;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class ChunkCacheTest {
    private final ServerLevel level = TestWorld.level();

    @Test
    void chunkLoadCachesBlockTypesAndWritesTheRegionFileButSkipsShipyards() throws Exception {
        // (-5, 63, 3) is in chunk (-1, 0), because -5 floored over 16 is -1. That is the chunk
        // loaded below, and its region is r.-1.0 because -1 >> 5 is -1 and 0 >> 5 is 0.
        final BlockPos ground = new BlockPos(-5, 63, 3);
        level.m_46597_(ground, STONE);
        level.m_46597_(new BlockPos(-5, 64, 3), WATER);
        // The ship's box covers block (160, 60, 160), which lies in chunk (10, 10). The stone
        // placed there is expected never to reach the cache.
        VSGameUtilsKt.addShip(level, new TestWorld.TestShip(1, new Matrix4d(), new AABBi(160, 60, 160, 161, 61, 161)));
        level.m_46597_(new BlockPos(160, 60, 160), STONE);
        load(level, 10, 10);
        load(level, -1, 0);

        await(() -> ShaoLib.getCached(level, ground) == BlockType.SOLID);
        assertEquals(BlockType.LIQUID, ShaoLib.getCached(level, new BlockPos(-5, 64, 3)));
        assertEquals(BlockType.AIR, ShaoLib.getCached(level, new BlockPos(-5, 65, 3)));
        final Path region = TestWorld.GAME.resolve("world/height_cache").resolve(level.m_46472_().m_135782_().m_135815_()).resolve("region");
        await(() -> Files.exists(region.resolve("r.-1.0.hcache")));
        // An await cannot wait for something that must not happen, so a fixed pause gives the
        // shipyard chunk's load time to be handled before the check that it still reads as AIR.
        Thread.sleep(200);
        assertEquals(BlockType.AIR, ShaoLib.getCached(level, new BlockPos(160, 60, 160)));
    }

    @Test
    void updateCacheAndUpdateCacheLoadRefreshAChunk() throws Exception {
        final BlockPos pos = new BlockPos(3, 70, 3);
        level.m_46597_(pos, STONE);
        load(level, 0, 0);
        await(() -> ShaoLib.getCached(level, pos) == BlockType.SOLID);

        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        ShaoLib.updateCache(level, new LevelChunk(new ChunkPos(0, 0)));
        await(() -> ShaoLib.getCached(level, pos) == BlockType.AIR);

        level.m_46597_(pos, WATER);
        // updateCacheLoad gets only a chunk position, and the switch to LIQUID shows it picks up
        // the water now in the level.
        ShaoLib.updateCacheLoad(level, new ChunkPos(0, 0));
        await(() -> ShaoLib.getCached(level, pos) == BlockType.LIQUID);
    }

    @Test
    void aChunkCachedAfterItsRegionWasLookedUpIsReadBackFromDisk() throws Exception {
        // (1030, 64, 1030) is in chunk (64, 64), whose region is r.2.2 since 64 >> 5 is 2.
        final BlockPos pos = new BlockPos(1030, 64, 1030);
        // This lookup happens before the chunk is cached, so its region is consulted while it
        // holds nothing for this chunk.
        assertEquals(BlockType.AIR, ShaoLib.getCached(level, pos), "never cached");
        level.m_46597_(pos, STONE);
        load(level, 64, 64);
        await(() -> ShaoLib.getCached(level, pos) == BlockType.SOLID);

        // This new worker is never handed the chunk in the test, so the SOLID it must find comes
        // back from the region file.
        final ChunkCacheWorker fresh = new ChunkCacheWorker();
        await(() -> fresh.getBlock(level, pos) == BlockType.SOLID);
    }

    @Test
    void anotherWorldInTheSameGameReadsAndWritesItsOwnFolder() {
        final MinecraftServer first = ServerLifecycleHooks.getCurrentServer();
        final ChunkPos chunk = new ChunkPos(5, 5);
        final CompoundTag data = new CompoundTag();
        data.m_128356_("Mark", 7);
        // Reading once under the first server sets up whatever that read sets up before the swap.
        // The write after the swap must still land in the other world's folder, r.0.0 since 5 >> 5
        // is 0.
        CachedFileIO.read(level.m_46472_(), chunk);
        ServerLifecycleHooks.setCurrentServer(new MinecraftServer(TestWorld.GAME.resolve("other")));
        try {
            CachedFileIO.write(level.m_46472_(), chunk, data);
            assertTrue(Files.exists(TestWorld.GAME.resolve("other/height_cache").resolve(level.m_46472_().m_135782_().m_135815_()).resolve("region/r.0.0.hcache")));
            assertEquals(7, CachedFileIO.read(level.m_46472_(), chunk).m_128454_("Mark"));
        } finally {
            // Restoring the first server keeps the other world out of later tests.
            ServerLifecycleHooks.setCurrentServer(first);
        }
    }

    @Test
    void memoryKeepsAtMostCacheSizeChunksAndEvictedOnesComeFromDisk() throws Exception {
        final Path config = Files.createDirectories(TestWorld.GAME.resolve("config")).resolve("shaolib-common.toml");
        // A size of 2 lets the three chunks below overflow memory by one.
        Files.writeString(config, "\"Cache Size\" = 2\n");
        TestWorld.LOADER.loadConfigs(new ModConfigEvent.Reloading());
        try {
            assertEquals(2, Config._CACHE_SIZE);
            final ChunkCacheWorker worker = new ChunkCacheWorker();
            for (int chunkX = 0; chunkX < 3; chunkX++) {
                // x 0, 16 and 32 land in chunks (0, 0), (1, 0) and (2, 0).
                final BlockPos pos = new BlockPos(chunkX * 16, 63, 0);
                level.m_46597_(pos, STONE);
                level.setChunkPresent(new ChunkPos(chunkX, 0), true);
                worker.updateCache(level, new ChunkPos(chunkX, 0));
                await(() -> worker.getBlock(level, pos) == BlockType.SOLID);
            }
            assertEquals(2, worker.size());
            // Chunk (0, 0) was cached first. It must still read SOLID, and the count must stay at
            // 2 after that read.
            assertEquals(BlockType.SOLID, worker.getBlock(level, new BlockPos(0, 63, 0)));
            assertEquals(2, worker.size());
        } finally {
            // With the file deleted, reloading returns the size to the 4096 checked below.
            Files.delete(config);
            TestWorld.LOADER.loadConfigs(new ModConfigEvent.Reloading());
        }
        assertEquals(4096, Config._CACHE_SIZE);
    }

    @Test
    void heightsAndSectionsOfACachedColumn() throws Exception {
        // Column (3, 3) gets stone at 63 and water at 64 and 65. The solid height is therefore 64
        // and the non-air height 66, each one above the topmost matching block.
        level.m_46597_(new BlockPos(3, 63, 3), STONE);
        level.m_46597_(new BlockPos(3, 64, 3), WATER);
        level.m_46597_(new BlockPos(3, 65, 3), WATER);
        load(level, 0, 0);
        await(() -> ShaoLib.getSolidHeight(level, 3, 3) == 64);

        assertEquals(66, ShaoLib.WORKER.getNonAirHeight(level, 3, 3));
        assertEquals(66, ShaoLib.WORKER.getHeight(level, 3, 3));
        assertEquals(-64, ShaoLib.getSolidHeight(level, 4, 4), "no block: the min build height");
        // The y 63 and y 64 checks pass only if the two lie in different sections, as with
        // 16-block sections of 48 to 63 and 64 to 79. y 100 falls in a section left empty.
        assertTrue(ShaoLib.WORKER.isSectionContainsOnly(3, 100, 3, BlockType.AIR, level));
        assertFalse(ShaoLib.WORKER.isSectionContainsOnly(3, 63, 3, BlockType.SOLID, level));
        assertTrue(ShaoLib.WORKER.isSectionContainsNo(3, 63, 3, BlockType.LIQUID, level));
        assertFalse(ShaoLib.WORKER.isSectionContainsNo(3, 64, 3, BlockType.LIQUID, level));

        // Column (100, 100) is in chunk (6, 6), which this class never loads. Both heights give
        // -255 and both section checks give false, unlike (4, 4), whose chunk is cached.
        assertEquals(-255, ShaoLib.WORKER.getNonAirHeight(level, 100, 100));
        assertEquals(-255, ShaoLib.getSolidHeight(level, 100, 100));
        assertFalse(ShaoLib.WORKER.isSectionContainsOnly(100, 64, 100, BlockType.AIR, level));
        assertFalse(ShaoLib.WORKER.isSectionContainsNo(100, 64, 100, BlockType.SOLID, level));
    }
}
