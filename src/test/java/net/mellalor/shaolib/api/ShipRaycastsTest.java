/*
 * Tests ship-aware clips against two one-block ships whose shipyard blocks are moved into the
 * ray's path by translation matrices. Under JUnit's default, each test method gets a new instance
 * and so a fresh level with fresh ships. Chunk 0, which holds ray x 0 to 15, is marked present so
 * that terrain there is read.
 */
package net.mellalor.shaolib.api;

import static net.mellalor.shaolib.TestWorld.STONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.mellalor.shaolib.TestWorld;
import net.mellalor.shaolib.util.ExtendedBlockHitResult;

import org.joml.Matrix4d;
import org.joml.primitives.AABBi;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Ship 1's block sits at shipyard (1000, 64, 1000), in the world at (10, 64, 8); ship 2's at shipyard
 * (100, 64, 8), in the world at (20, 64, 8). The ray runs east along z 8.5 from x 0 to 40.
 */
class ShipRaycastsTest {
    private final ServerLevel level = TestWorld.level();
    private final Vec3 start = new Vec3(0, 64.5, 8.5);
    private final Vec3 end = new Vec3(40, 64.5, 8.5);

    ShipRaycastsTest() {
        level.m_46597_(new BlockPos(1000, 64, 1000), STONE);
        level.m_46597_(new BlockPos(100, 64, 8), STONE);
        // translation(-990, 0, -992) moves shipyard (1000, 64, 1000) to world (10, 64, 8); ship
        // 2's shift of -80 along x moves x 100 to 20.
        VSGameUtilsKt.addShip(level, new TestWorld.TestShip(1, new Matrix4d().translation(-990, 0, -992), new AABBi(1000, 64, 1000, 1001, 65, 1001)));
        VSGameUtilsKt.addShip(level, new TestWorld.TestShip(2, new Matrix4d().translation(-80, 0, 0), new AABBi(100, 64, 8, 101, 65, 9)));
        level.setChunkPresent(new ChunkPos(0, 0), true);
    }

    @Test
    void clipOnlyShipsGivesTheNearestShipsHitInWorldSpace() {
        final ExtendedBlockHitResult hit = LodRaycasts.clipOnlyShips(level, start, end, true, ship -> true);
        assertEquals(1, hit.shipId);
        // The location and normal are in world space, and the face is the west one entered by an
        // eastward ray, but the block position stays in shipyard coordinates.
        assertEquals(new Vec3(10, 64.5, 8.5), hit.m_82450_());
        assertEquals(new Vec3(-1, 0, 0), hit.normal);
        assertEquals(Direction.WEST, hit.m_82434_());
        assertEquals(new BlockPos(1000, 64, 1000), hit.m_82425_());

        // Filtering out ship 1 leaves ship 2's block at world x 20.
        final ExtendedBlockHitResult filtered = LodRaycasts.clipOnlyShips(level, start, end, true, ship -> ship.getId() != 1);
        assertEquals(2, filtered.shipId);
        assertEquals(new Vec3(20, 64.5, 8.5), filtered.m_82450_());

        // With every ship rejected nothing is hit, so the miss sits at the end with ship id -1.
        final ExtendedBlockHitResult miss = LodRaycasts.clipOnlyShips(level, start, end, true, ship -> false);
        assertEquals(HitResult.Type.MISS, miss.m_6662_());
        assertEquals(end, miss.m_82450_());
        assertEquals(-1, miss.shipId);
    }

    @Test
    void combinedClipsKeepTheNearerOfShipAndTerrainWithTiesToTerrain() {
        // Terrain at x 15 lies beyond ship 1 at x 10, so every combined clip returns the ship's
        // hit.
        level.m_46597_(new BlockPos(15, 64, 8), STONE);
        for (BlockHitResult hit : clipAll()) {
            assertEquals(1, assertInstanceOf(ExtendedBlockHitResult.class, hit).shipId);
        }
        // A stone at x 10 is met at the same distance as ship 1, and the terrain's plain
        // BlockHitResult wins.
        level.m_46597_(new BlockPos(10, 64, 8), STONE);
        for (BlockHitResult hit : clipAll()) {
            assertFalse(hit instanceof ExtendedBlockHitResult, "a tie goes to the terrain");
            assertEquals(new BlockPos(10, 64, 8), hit.m_82425_());
        }
    }

    /**
     * Runs all six combined clips over the same ray, so each assertion covers every one of them.
     */
    private List<BlockHitResult> clipAll() {
        return List.of(
                LodRaycasts.clipActualOrCachedIncludeShips(level, start, end, true, false, ship -> true),
                LodRaycasts.clipActualOrCachedAndCorrectedIncludeShips(level, start, end, true, false, 8, ship -> true),
                LodRaycasts.clipVanillaIncludeShips(level, start, end, true, false, ship -> true),
                LodRaycasts.fastCorrectedClip(level, start, end, false, ship -> true),
                LodRaycasts.preciseClip(level, start, end, false, ship -> true),
                LodRaycasts.fastRoughClip(level, start, end, false, ship -> true));
    }
}
