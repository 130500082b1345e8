/*
 * Tests LodRaycasts and ShaoLib.raycast against one level whose loaded chunk 0 and unloaded chunk
 * 1 both disagree with the cache. Rays run east at y 64.5, along z 8.5 past the water and the
 * cached wall, and along z 4.5 past the two late stones. Each test can therefore tell which source
 * a call read.
 */
package net.mellalor.shaolib.api;

import static net.mellalor.shaolib.TestWorld.STONE;
import static net.mellalor.shaolib.TestWorld.WATER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.mellalor.shaolib.ShaoLib;
import net.mellalor.shaolib.TestWorld;
import net.mellalor.shaolib.caching.data.BlockType;

import org.joml.primitives.AABBi;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Chunk 0 is loaded, with water at x 10 and stones at (6, 64, 4) and (9, 64, 4) placed after it was cached; chunk 1
 * was cached with a stone wall at x 20, then unloaded and its wall taken out of the live level.
 */
class LodRaycastsTest {
    private static final ServerLevel LEVEL = TestWorld.level();
    private static final Vec3 ROW_8_START = new Vec3(2, 64.5, 8.5);
    private static final Vec3 ROW_8_END = new Vec3(30, 64.5, 8.5);
    private static final Vec3 ROW_4_START = new Vec3(2, 64.5, 4.5);
    private static final Vec3 ROW_4_END = new Vec3(30, 64.5, 4.5);

    @BeforeAll
    static void buildWorld() throws Exception {
        LEVEL.m_46597_(new BlockPos(10, 64, 8), WATER);
        for (int z = 0; z < 16; z++) LEVEL.m_46597_(new BlockPos(20, 64, z), STONE);
        TestWorld.load(LEVEL, 0, 0);
        TestWorld.load(LEVEL, 1, 0);
        // Both the far wall corner and the water must be cached before anything changes, so the
        // cache holds the wall but not the stones placed later.
        TestWorld.await(() -> ShaoLib.getCached(LEVEL, new BlockPos(20, 64, 15)) == BlockType.SOLID
                && ShaoLib.getCached(LEVEL, new BlockPos(10, 64, 8)) == BlockType.LIQUID);
        // Chunk 1 goes absent before its wall is cleared, which leaves the wall only in the cache.
        LEVEL.setChunkPresent(new ChunkPos(1, 0), false);
        for (int z = 0; z < 16; z++) LEVEL.m_46597_(new BlockPos(20, 64, z), Blocks.f_50016_.m_49966_());
        LEVEL.m_46597_(new BlockPos(6, 64, 4), STONE);
        LEVEL.m_46597_(new BlockPos(9, 64, 4), STONE);
    }

    @Test
    void clipsReadLiveBlocksWhereLoadedAndTheCacheElsewhere() {
        // Without fluids the water at x 10 is passed; chunk 1 is absent, so the cached wall is hit
        // on its west face at x 20.
        final BlockHitResult wall = LodRaycasts.clipActualOrCached(LEVEL, ROW_8_START, ROW_8_END, false);
        assertEquals(new BlockPos(20, 64, 8), wall.m_82425_());
        assertEquals(new Vec3(20, 64.5, 8.5), wall.m_82450_());
        assertEquals(Direction.WEST, wall.m_82434_());
        // With fluids, the live water in chunk 0 stops the ray first.
        assertEquals(new BlockPos(10, 64, 8), LodRaycasts.clipActualOrCached(LEVEL, ROW_8_START, ROW_8_END, true).m_82425_());
        // Chunk 0 is read live, so the late stone at x 6 is hit before the one at x 9.
        assertEquals(new BlockPos(6, 64, 4), LodRaycasts.clipActualOrCached(LEVEL, ROW_4_START, ROW_4_END, false).m_82425_());
        // Reading only the cache, the ray misses both late stones and reaches the cached wall.
        assertEquals(new BlockPos(20, 64, 4), LodRaycasts.clipPurelyCached(LEVEL, ROW_4_START, ROW_4_END, false).m_82425_());
        assertEquals(new BlockPos(20, 64, 8), LodRaycasts.clipPurelyCached(LEVEL, ROW_8_START, ROW_8_END, false).m_82425_(), "cached water is passed without fluids");
        assertEquals(new BlockPos(10, 64, 8), LodRaycasts.clipPurelyCached(LEVEL, ROW_8_START, ROW_8_END, true).m_82425_());
        assertEquals(new BlockPos(6, 64, 4), LodRaycasts.hasOcclusion(LEVEL, ROW_4_START, ROW_4_END, false, false).m_82425_());

        // At y 90.5 nothing stands in either chunk, and a miss reports the end point as its
        // location.
        final Vec3 high = new Vec3(30, 90.5, 8.5);
        final BlockHitResult miss = LodRaycasts.clipActualOrCached(LEVEL, new Vec3(2, 90.5, 8.5), high, false);
        assertEquals(HitResult.Type.MISS, miss.m_6662_());
        assertEquals(high, miss.m_82450_());
    }

    @Test
    void correctedAndVanillaClipsReadTheLiveWorld() {
        final BlockHitResult stone = LodRaycasts.clipActualOrCachedAndCorrected(LEVEL, ROW_4_START, ROW_4_END, 8, false);
        assertEquals(new BlockPos(6, 64, 4), stone.m_82425_());
        assertEquals(new Vec3(6, 64.5, 4.5), stone.m_82450_());
        // This ray runs west from x 8.5; the stone at x 9 spans 9 to 10, behind the start, so x 6
        // is the first block met.
        assertEquals(new BlockPos(6, 64, 4), LodRaycasts.clipActualOrCachedAndCorrected(LEVEL, new Vec3(8.5, 64.5, 4.5), ROW_4_START, 8, false).m_82425_(),
                "the window begins no further back than the start");
        // The water is passed without fluids, and the wall exists only in the cache, so no live
        // block stops the ray and the expected miss lands at x 24.
        final BlockHitResult window = LodRaycasts.clipActualOrCachedAndCorrected(LEVEL, ROW_8_START, ROW_8_END, 8, false);
        assertEquals(HitResult.Type.MISS, window.m_6662_(), "the cached wall is gone from the live world");
        assertEquals(new Vec3(24, 64.5, 8.5), window.m_82450_(), "the miss lies at the window's end");

        // vanillaClip reads the live level alone: the water stops it with fluids, and without them
        // row 8 is clear because the wall was removed.
        assertEquals(new BlockPos(10, 64, 8), LodRaycasts.vanillaClip(LEVEL, ROW_8_START, ROW_8_END, true).m_82425_());
        assertEquals(HitResult.Type.MISS, LodRaycasts.vanillaClip(LEVEL, ROW_8_START, ROW_8_END, false).m_6662_());
    }

    @Test
    void gettersReadLiveBlocksWhereLoadedAndTheCacheElsewhere() {
        final BlockPos cachedWall = new BlockPos(20, 64, 8);
        final BlockPos liveStone = new BlockPos(6, 64, 4);
        final BlockPos water = new BlockPos(10, 64, 8);
        // The cached SOLID wall comes back as the very same default stone state instance.
        assertSame(Blocks.f_50069_.m_49966_(), LodRaycasts.getActualOrCached(LEVEL, cachedWall));
        assertTrue(LodRaycasts.getOnlyPresent(LEVEL, cachedWall).m_60795_());
        assertSame(STONE, LodRaycasts.getActualOrCached(LEVEL, liveStone));
        // The cache predates this stone, so the cache-only getter reports air.
        assertTrue(LodRaycasts.getOnlyCached(LEVEL, liveStone).m_60795_());
        assertSame(STONE, LodRaycasts.getOnlyPresent(LEVEL, liveStone));

        assertFalse(LodRaycasts.getOnlyPresentFluid(LEVEL, water).m_76178_());
        assertFalse(LodRaycasts.getActualOrCachedFluid(LEVEL, water).m_76178_());
        assertFalse(LodRaycasts.getOnlyCachedFluid(LEVEL, water).m_76178_());
        // Live, the cleared wall position holds no fluid, and its cached SOLID type maps to the
        // non-water fluid.
        assertTrue(LodRaycasts.getOnlyPresentFluid(LEVEL, new BlockPos(20, 64, 8)).m_76178_());
        assertTrue(LodRaycasts.getActualOrCachedFluid(LEVEL, cachedWall).m_76178_());
    }

    @Test
    void raycastReportsTheHitBlockOrMissAtZero() {
        assertEquals(new RaycastResult(RaycastResultType.HIT, new BlockPos(6, 64, 4)),
                ShaoLib.raycast(new RaycastContext(LEVEL, ROW_4_START, ROW_4_END)));
        assertEquals(new RaycastResult(RaycastResultType.MISS, BlockPos.f_121853_),
                ShaoLib.raycast(new RaycastContext(LEVEL, new Vec3(2, 90.5, 8.5), new Vec3(30, 90.5, 8.5))));
    }

    @Test
    void geometryRules() {
        final Vec3 a = new Vec3(0, 0, 0);
        final Vec3 b = new Vec3(10, 0, 0);
        // pedal projects the point onto segment a-b: (3, 5, 0) drops to (3, 0, 0).
        assertEquals(new Vec3(3, 0, 0), LodRaycasts.pedal(a, b, new Vec3(3, 5, 0)));
        // (14, 2, 0) projects to x 14, past b at x 10, so the result is b.
        assertEquals(b, LodRaycasts.pedal(a, b, new Vec3(14, 2, 0)), "clamped to the segment");
        assertSame(a, LodRaycasts.pedal(a, new Vec3(0, 0, 0), new Vec3(3, 5, 0)), "a degenerate segment gives A");

        // The corners are given as 5 and 0; inflating by 1 yields min -1 and max 6, so the box is
        // both ordered and widened in place.
        final AABBi box = new AABBi(5, 5, 5, 0, 0, 0);
        assertSame(box, LodRaycasts.inflate(box, 1));
        assertEquals(new AABBi(-1, -1, -1, 6, 6, 6), box);

        final BlockHitResult zeroLength = LodRaycasts.vanillaClip(LEVEL, ROW_4_START, ROW_4_START, false);
        assertEquals(HitResult.Type.MISS, zeroLength.m_6662_());
        assertEquals(ROW_4_START, zeroLength.m_82450_());
        // The end point x 6 lies exactly on the stone's west face.
        final BlockHitResult onFace = LodRaycasts.vanillaClip(LEVEL, ROW_4_START, new Vec3(6, 64.5, 4.5), false);
        assertEquals(new BlockPos(6, 64, 4), onFace.m_82425_(), "a segment ending on a face reaches the far block");
    }
}
