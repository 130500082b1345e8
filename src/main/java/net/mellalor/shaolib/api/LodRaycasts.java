/*
 * Casts line segments through a server level's blocks, and optionally its fluids, and through
 * Valkyrien Skies ships, returning BlockHitResult values. The world casts run the generic grid
 * walker clip, which visits the block cells a segment crosses in order and asks a per-cell tester
 * for a hit. Testers read either the live level or, for cells whose chunk column fails the level's
 * chunk check on x >> 4 and z >> 4, ShaoLib's block cache, where a solid cached block counts as a
 * full cube. Ship casts move the segment into each ship's space, trim it to the ship box and walk
 * there, keeping the hit nearest in world space. The public combinators run a ship cast and a
 * world cast and keep whichever hit lies nearer start, and three presets fix their options.
 */
package net.mellalor.shaolib.api;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.mellalor.shaolib.ShaoLib;
import net.mellalor.shaolib.util.ExtendedBlockHitResult;
import net.mellalor.shaolib.util.LineClipper;
import net.mellalor.shaolib.util.MathUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.primitives.AABBd;
import org.joml.primitives.AABBi;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Holds only static helpers and no fields, so calls share no state and may come in any order.
 */
public class LodRaycasts {
    /**
     * Builds a hit for pos through the BlockHitResult constructor, with face UP and the inside
     * flag false.
     */
    public static BlockHitResult contain(BlockPos pos) {
        return new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
    }

    /**
     * Builds a result with BlockHitResult.m_82426_ at containing, face UP, positioned at the block
     * holding containing; preciseClipBlock returns it when its walk finds nothing, and callers
     * test it against HitResult.Type.MISS.
     */
    public static BlockHitResult miss(Vec3 containing) {
        return BlockHitResult.m_82426_(containing, Direction.UP, BlockPos.m_274446_(containing));
    }

    /**
     * Turns the endpoints into a unit direction and a length, so the walk ends at start +
     * direction * distance, which can differ from end by rounding. A zero-length segment gives
     * distance 0, so the rebuilt end equals start and the walk returns the miss at once. The
     * result is never null.
     */
    @NotNull
    public static BlockHitResult hasOcclusion(ServerLevel level, Vec3 start, Vec3 end, boolean includeFluids, boolean useOnlyCache) {
        final double totalDistance = start.m_82554_(end);
        final Vec3 direction = end.m_82546_(start).m_82541_();
        return preciseClipBlock(level, start, direction, totalDistance, 0, includeFluids, useOnlyCache);
    }

    @NotNull
    private static BlockHitResult roughClipBlock(ServerLevel level, Vec3 start, Vec3 direction, double totalDistance, double step, boolean useOnlyCache) {
        final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        final Vec3 end = start.m_82549_(direction.m_82490_(totalDistance));
        for (double d = 0; d <= totalDistance - step; d+=step) {
            Vec3 current = start.m_82549_(direction.m_82490_(d));
            mutablePos.m_122169_(current.f_82479_, current.f_82480_, current.f_82481_);
            BlockState state = useOnlyCache ? getOnlyCached(level, mutablePos.m_7949_()) : getActualOrCached(level, mutablePos.m_7949_());
            if (!state.m_60795_() && !state.m_60812_(level, mutablePos).m_83281_()) {
                return contain(mutablePos);
            }
        }
        return miss(end);
    }

    /**
     * Reads the live state only when the level's chunk check on (x >> 4, z >> 4) passes; the shift
     * rounds down, so x = -1 maps to chunk -1, not 0. Otherwise it returns the default state of
     * Blocks.f_50016_ and never consults the cache.
     */
    public static BlockState getOnlyPresent(ServerLevel level, BlockPos pos) {
        if (level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) {
            return level.m_8055_(pos);
        } else {
            return Blocks.f_50016_.m_49966_();
        }
    }

    /**
     * Same chunk check as getOnlyPresent, but it falls back to ShaoLib's cache instead of a fixed
     * state, so cells outside the checked chunks still report cached blocks.
     */
    public static BlockState getActualOrCached(ServerLevel level, BlockPos pos) {
        if (level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) {
            return level.m_8055_(pos);
        } else {
            return getOnlyCached(level, pos);
        }
    }

    /**
     * Reads the cache entry with no chunk check, so it answers from the cache even where live
     * blocks could be read; with useOnlyCache every block read in preciseClipBlock comes here.
     */
    public static BlockState getOnlyCached(ServerLevel level, BlockPos pos) {
        return ShaoLib.getCached(level, pos).toDefaultState();
    }

    /**
     * Fluid counterpart of getOnlyPresent: the live fluid when the chunk check passes, otherwise
     * the default state of Fluids.f_76191_.
     */
    public static FluidState getOnlyPresentFluid(ServerLevel level, BlockPos pos) {
        if (level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) {
            return level.m_6425_(pos);
        } else {
            return Fluids.f_76191_.m_76145_();
        }
    }

    /**
     * Fluid counterpart of getActualOrCached, with the same chunk check and cache fallback.
     */
    public static FluidState getActualOrCachedFluid(ServerLevel level, BlockPos pos) {
        if (level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) {
            return level.m_6425_(pos);
        } else {
            return getOnlyCachedFluid(level, pos);
        }
    }

    /**
     * Fluid read from the cache entry for pos, with no chunk check.
     */
    public static FluidState getOnlyCachedFluid(ServerLevel level, BlockPos pos) {
        return ShaoLib.getCached(level, pos).toDefaultFluid();
    }

    /**
     * Picks the readers once before the walk: with useOnlyCache every cell is answered from the
     * cache, otherwise each cell is read live or from the cache by its own chunk check.
     */
    @NotNull
    private static BlockHitResult preciseClipBlock(ServerLevel level, Vec3 start, Vec3 direction, double totalDistance, double step, boolean includeFluids, boolean useOnlyCache) {
        final Vec3 end = start.m_82549_(direction.m_82490_(totalDistance));
        final Function2<ServerLevel, BlockPos, BlockState> blockGetter = useOnlyCache ? LodRaycasts::getOnlyCached : LodRaycasts::getActualOrCached;
        final Function4<ServerLevel, BlockPos, BlockState, ClipContext, VoxelShape> solidShapeGetter = useOnlyCache ? LodRaycasts::getOnlyCachedShape : LodRaycasts::getActualOrCachedShape;
        final Function4<ServerLevel, BlockPos, FluidState, ClipContext, VoxelShape> fluidShapeGetter = useOnlyCache ? LodRaycasts::getOnlyCachedShape : LodRaycasts::getActualOrCachedShape;
        // The fluid mode only reaches live fluid shapes through the context; cached fluids are
        // shaped by getOnlyCachedShape whatever the mode.
        final ClipContext.Fluid fluidMode = includeFluids ? ClipContext.Fluid.WATER : ClipContext.Fluid.NONE;

        // Cells are visited outward from start and the first cell that yields a hit ends the cast;
        // shapes are clipped against the whole segment, so the point lies on that cell's shape,
        // not at the cell entry.
        return clip(start, end, new ClipContext(start, end, ClipContext.Block.COLLIDER, fluidMode, null), (raycastContext, blockPos) -> {
            BlockState blockState = blockGetter.invoke(level, blockPos);
            // The fluid is taken from the block state itself instead of a separate fluid read,
            // unlike the live walker further down.
            FluidState fluidState = blockState.m_60819_();
            VoxelShape voxelShape = solidShapeGetter.invoke(level, blockPos, blockState, raycastContext);
            BlockHitResult blockHitResult = clipWithInteractionOverride(start, end, blockPos, voxelShape, blockState);
            // With includeFluids false the fluid shape is Shapes.m_83040_(), so only the block
            // shape can produce a hit here.
            VoxelShape fluidShape = includeFluids ? fluidShapeGetter.invoke(level, blockPos, fluidState, raycastContext) : Shapes.m_83040_();
            BlockHitResult fluidHitResult = fluidShape.m_83220_(start, end, blockPos);

            // A null hit counts as infinitely far; both measures use the same metric from start,
            // so comparing them orders the two hits along the segment.
            final double blockDistance = blockHitResult == null ? Double.MAX_VALUE : start.m_82557_(blockHitResult.m_82450_());
            final double fluidDistance = fluidHitResult == null ? Double.MAX_VALUE : start.m_82557_(fluidHitResult.m_82450_());

            // Ties go to the block hit; when both are null the tester returns null and the walk
            // moves to the next cell.
            return blockDistance <= fluidDistance ? blockHitResult : fluidHitResult;
        }, raycastContext -> miss(end));
    }

    /**
     * Returns the hit nearest start in world distance, or a miss at end when no ship passes filter
     * or is hit. With transform set, the point and normal are mapped to world space; the block
     * position and face always stay in the hit ship's own coordinates.
     */
    @NotNull
    public static ExtendedBlockHitResult clipOnlyShips(Level level, Vec3 start, Vec3 end, boolean transform, Predicate<Ship> filter) {
        // correctBounds orders the corners, so a segment running toward negative axes still gives
        // min <= max for the ship query.
        final AABBd clipAABB = new AABBd(start.f_82479_, start.f_82480_, start.f_82481_, end.f_82479_, end.f_82480_, end.f_82481_);
        final Iterable<Ship> allShips = VSGameUtilsKt.getShipsIntersecting(level, clipAABB.correctBounds());

        // These defaults describe a miss at end with normal (0, 0, 1); they are used only when no
        // ship is hit, which leaves closestDist at Double.MAX_VALUE.
        Vec3 closestHit = end;
        Vec3 closestNormal = new Vec3(0, 0, 1);
        org.joml.Vector3dc transformedHit = ValkyrienSkies.toJOML(end);
        org.joml.Vector3dc transformedNormal = ValkyrienSkies.toJOML(closestNormal);

        BlockPos closestPos = BlockPos.m_274446_(end);
        Direction closestDirection = Direction.UP;
        double closestDist = Double.MAX_VALUE;
        // Stays -1 when nothing is hit; the miss path below does not pass it on.
        long closestId = -1;
        for (Ship ship : allShips) {
            if (!filter.test(ship)) continue;
            // The ship walk runs in the ship's own space, so both endpoints go through its
            // world-to-ship transform.
            org.joml.Vector3dc start_s = ship.getWorldToShip().transformPosition(ValkyrienSkies.toJOML(start));
            org.joml.Vector3dc end_s = ship.getWorldToShip().transformPosition(ValkyrienSkies.toJOML(end));
            final AABBic shipAABB = ship.getShipAABB();
            // Ships without a ship box are skipped.
            if (shipAABB == null) continue;
            // The ship-space segment is trimmed to a new AABBi built from the ship box and grown
            // by one block per side, so the ship's own box is left as it is; a null result skips
            // the ship.
            final org.joml.Vector3dc[] coerced = LineClipper.truncatedBy(start_s, end_s, inflate(new AABBi(shipAABB), 1));
            if (coerced == null) continue;
            org.joml.Vector3dc clippedStart = coerced[0];
            org.joml.Vector3dc clippedEnd = coerced[1];
            // The context keeps the world endpoints, but the walker only hands it to the shape
            // lookups; the cells walked and the hit point come from the trimmed ship-space
            // endpoints.
            BlockHitResult result = clip(level, new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null), ValkyrienSkies.toMinecraft(clippedStart), ValkyrienSkies.toMinecraft(clippedEnd));
            // Ships are compared by the world-space distance of their hits from the world start.
            Vec3 worldHit = ValkyrienSkies.toMinecraft(ship.getShipToWorld().transformPosition(ValkyrienSkies.toJOML(result.m_82450_())));
            // A miss never wins and a hit must be strictly nearer than the best so far, so between
            // equally near ships the first one iterated is kept.
            boolean closer = result.m_6662_() != HitResult.Type.MISS && worldHit.m_82554_(start) < closestDist;
            if (!closer) continue;
            closestDist = worldHit.m_82554_(start);
            closestHit = result.m_82450_();
            // The normal is derived from the ship-space face; it is rotated into world space below
            // only when transform is set.
            closestNormal = MathUtils.normalOf(result.m_82434_());
            closestPos = result.m_82425_();
            closestId = ship.getId();
            closestDirection = result.m_82434_();
            if (transform) {
                transformedHit = ValkyrienSkies.toJOML(worldHit);
                transformedNormal = ship.getShipToWorld().transformDirection(ValkyrienSkies.toJOML(closestNormal));
            }
        }
        // World values replace ship-space ones only here, after the loop, so every comparison
        // above used world distances whatever transform is.
        if (transform) {
            closestHit = ValkyrienSkies.toMinecraft(transformedHit);
            closestNormal = ValkyrienSkies.toMinecraft(transformedNormal);
        }

        // With no hit, the miss reports end, the unchanged UP face and end's block, wrapped by
        // ExtendedBlockHitResult.of.
        if (closestDist == Double.MAX_VALUE) return ExtendedBlockHitResult.of(BlockHitResult.m_82426_(end, closestDirection, BlockPos.m_274446_(end)));
        return new ExtendedBlockHitResult(closestHit, closestNormal, closestDirection, closestPos, closestId, false);
    }

    /**
     * level must be a ServerLevel, as it is cast without a check. The coarse cast finds the first
     * occluding cell, then the segment is clipped against a full cube there, so point and face
     * belong to the cube: a segment falling straight onto a bottom slab at y = 64 reports y = 65,
     * not 64.5.
     */
    @Nullable
    public static BlockHitResult clipActualOrCached(Level level, Vec3 start, Vec3 end, boolean includeFluids) {
        BlockHitResult hitPos = hasOcclusion((ServerLevel) level, start, end, includeFluids, false);
        // A miss is rebuilt at the caller's exact end with face UP, rather than at the end the
        // coarse walk recomputed.
        if (hitPos.m_6662_() == HitResult.Type.MISS) return BlockHitResult.m_82426_(end, Direction.UP, BlockPos.m_274446_(end));
        return clipOneBlock(hitPos.m_82425_(), start, end);
    }

    /**
     * Like clipActualOrCached, but every cell comes from ShaoLib's cache, and a miss is passed
     * through as built by hasOcclusion.
     */
    @Nullable
    public static BlockHitResult clipPurelyCached(Level level, Vec3 start, Vec3 end, boolean includeFluids) {
        BlockHitResult hitPos = hasOcclusion((ServerLevel) level, start, end, includeFluids, true);
        if (hitPos.m_6662_() == HitResult.Type.MISS) return hitPos;
        return clipOneBlock(hitPos.m_82425_(), start, end);
    }

    /**
     * Uses the coarse cast only to locate a candidate, then runs a live walk around it so the
     * final point and face come from real shapes. A coarse miss returns at once, so a block the
     * coarse cast misses is never found here.
     */
    public static BlockHitResult clipActualOrCachedAndCorrected(Level level, Vec3 start, Vec3 end, double preciseCheckDistance, boolean includeFluids) {
        BlockHitResult hitResult = hasOcclusion((ServerLevel) level, start, end, includeFluids, false);
        if (hitResult.m_6662_() == HitResult.Type.MISS) return hitResult;
        // pedal keeps the window's centre on the segment between start and end.
        Vec3 closestHit = pedal(start, end, hitResult.m_82450_());
        Vec3 direction = end.m_82546_(start).m_82541_();
        // The live walk is repeated only within a window of preciseCheckDistance centred on the
        // coarse hit. For example, 8.0 covers 4 blocks before and 4 after. A real hit outside that
        // window is not found, and the miss then lies at newEnd, not at end. The window never
        // begins before start.
        Vec3 newStart = pedal(start, end, closestHit.m_82546_(direction.m_82490_(preciseCheckDistance / 2.0)));
        // Unlike newStart, newEnd is not clamped: a coarse hit 2 blocks before end with a window
        // of 8 makes the live walk run 2 blocks past end.
        Vec3 newEnd = closestHit.m_82549_(direction.m_82490_(preciseCheckDistance / 2.0));

        return vanillaClip(level, newStart, newEnd, includeFluids);
    }

    /**
     * Both casts always run. A ship miss returns the world result as is, which may be null; a null
     * or missing world result returns the ship result. Otherwise the point nearer start wins, and
     * ties go to the world hit.
     */
    public static BlockHitResult clipActualOrCachedIncludeShips(Level level, Vec3 start, Vec3 end, boolean transform, boolean includeFluids, Predicate<Ship> filter) {
        final BlockHitResult shipHit = clipOnlyShips(level, start, end, transform, filter);
        final BlockHitResult cachedHit = clipActualOrCached(level, start, end, includeFluids);
        if (shipHit.m_6662_() == HitResult.Type.MISS) return cachedHit;
        if (cachedHit == null || cachedHit.m_6662_() == HitResult.Type.MISS) return shipHit;

        final double shipDist = shipHit.m_82450_().m_82554_(start);
        final double cachedDist = cachedHit.m_82450_().m_82554_(start);
        return shipDist < cachedDist ? shipHit : cachedHit;
    }

    /**
     * Same choice with the corrected world cast, whose result is never null, so only its type is
     * checked.
     */
    public static BlockHitResult clipActualOrCachedAndCorrectedIncludeShips(Level level, Vec3 start, Vec3 end, boolean transform, boolean includeFluids, double preciseCheckDistance, Predicate<Ship> filter) {
        final BlockHitResult shipHit = clipOnlyShips(level, start, end, transform, filter);
        final BlockHitResult cachedHit = clipActualOrCachedAndCorrected(level, start, end, preciseCheckDistance, includeFluids);
        if (shipHit.m_6662_() == HitResult.Type.MISS) return cachedHit;
        if (cachedHit.m_6662_() == HitResult.Type.MISS) return shipHit;

        final double shipDist = shipHit.m_82450_().m_82554_(start);
        final double cachedDist = cachedHit.m_82450_().m_82554_(start);
        return shipDist < cachedDist ? shipHit : cachedHit;
    }

    /**
     * Same choice with a live walk over the whole segment for the world.
     */
    public static BlockHitResult clipVanillaIncludeShips(Level level, Vec3 start, Vec3 end, boolean transform, boolean includeFluids, Predicate<Ship> filter) {
        final BlockHitResult shipHit = clipOnlyShips(level, start, end, transform, filter);
        final BlockHitResult cachedHit = vanillaClip(level, start, end, includeFluids);
        if (shipHit.m_6662_() == HitResult.Type.MISS) return cachedHit;
        if (cachedHit.m_6662_() == HitResult.Type.MISS) return shipHit;

        final double shipDist = shipHit.m_82450_().m_82554_(start);
        final double cachedDist = cachedHit.m_82450_().m_82554_(start);
        return shipDist < cachedDist ? shipHit : cachedHit;
    }

    /**
     * Preset: ship hits mapped to world space and a corrected window of 8.0 around the coarse hit.
     */
    public static BlockHitResult fastCorrectedClip(Level level, Vec3 start, Vec3 end, boolean includeFluids, Predicate<Ship> filter) {
        return clipActualOrCachedAndCorrectedIncludeShips(level, start, end, true, includeFluids, 8.0, filter);
    }

    /**
     * Preset: live walk of the whole segment plus ships, with ship hits mapped to world space.
     */
    public static BlockHitResult preciseClip(Level level, Vec3 start, Vec3 end, boolean includeFluids, Predicate<Ship> filter) {
        return clipVanillaIncludeShips(level, start, end, true, includeFluids, filter);
    }

    /**
     * Preset: coarse cast snapped to a full cube, plus ships with hits mapped to world space.
     */
    public static BlockHitResult fastRoughClip(Level level, Vec3 start, Vec3 end, boolean includeFluids, Predicate<Ship> filter) {
        return clipActualOrCachedIncludeShips(level, start, end, true, includeFluids, filter);
    }

    /**
     * Clips start-end against Shapes.m_83144_() placed at blockPos; a segment that does not meet
     * it yields null.
     */
    @Nullable
    private static BlockHitResult clipOneBlock(BlockPos blockPos, Vec3 start, Vec3 end) {
        return Shapes.m_83144_().m_83220_(start, end, blockPos);
    }

    /**
     * Live walk over the level for the whole segment, with COLLIDER block shapes and a context
     * that carries no entity.
     */
    public static BlockHitResult vanillaClip(Level level, Vec3 start, Vec3 end, boolean includeFluids) {
        final ClipContext.Fluid fluid = includeFluids ? ClipContext.Fluid.WATER : ClipContext.Fluid.NONE;
        return clip(level, new ClipContext(start, end, ClipContext.Block.COLLIDER, fluid, null), start, end);
    }

    /**
     * realStart and realEnd set both the cells visited and the shape clipping, while context only
     * supplies shapes; clipOnlyShips depends on this to walk ship space with a world-space
     * context.
     */
    private static BlockHitResult clip(Level level, ClipContext context, Vec3 realStart, Vec3 realEnd) {
        return clip(realStart, realEnd, context, (raycastContext, blockPos) -> {
            BlockState blockState = level.m_8055_(blockPos);
            // Here the fluid is read from the level separately instead of being taken from the
            // block state.
            FluidState fluidState = level.m_6425_(blockPos);
            VoxelShape voxelShape = raycastContext.m_45694_(blockState, level, blockPos);
            BlockHitResult blockHitResult = clipWithInteractionOverride(realStart, realEnd, blockPos, voxelShape, blockState);
            VoxelShape fluidShape = raycastContext.m_45698_(fluidState, level, blockPos);
            BlockHitResult fluidHitResult = fluidShape.m_83220_(realStart, realEnd, blockPos);
            double blockDistance = blockHitResult == null ? Double.MAX_VALUE : realStart.m_82557_(blockHitResult.m_82450_());
            double fluidDistance = fluidHitResult == null ? Double.MAX_VALUE : realStart.m_82557_(fluidHitResult.m_82450_());
            // Ties favour the block; when both are null the walk continues.
            return blockDistance <= fluidDistance ? blockHitResult : fluidHitResult;
        }, (raycastContext) -> {
            // delta points from end back to start, and the miss face is chosen from it.
            Vec3 delta = realStart.m_82546_(realEnd);
            return BlockHitResult.m_82426_(realEnd, Direction.m_122366_(delta.f_82479_, delta.f_82480_, delta.f_82481_), BlockPos.m_274446_(realEnd));
        });
    }

    // Walks every block the segment passes through, returning the first non-null result or the miss result.
    private static <T> T clip(Vec3 realStart, Vec3 realEnd, ClipContext raycastContext, BiFunction<ClipContext, BlockPos, T> hitTester, Function<ClipContext, T> missFactory) {
        // A zero-length segment tests no cell, not even the start cell, and returns the miss.
        if (realStart.equals(realEnd)) {
            return missFactory.apply(raycastContext);
        } else {
            // Each end is interpolated by -1.0E-7 away from the other end, so the walked segment
            // runs a hair beyond both real endpoints.
            double endX = Mth.m_14139_(-1.0E-7, realEnd.f_82479_, realStart.f_82479_);
            double endY = Mth.m_14139_(-1.0E-7, realEnd.f_82480_, realStart.f_82480_);
            double endZ = Mth.m_14139_(-1.0E-7, realEnd.f_82481_, realStart.f_82481_);
            double startX = Mth.m_14139_(-1.0E-7, realStart.f_82479_, realEnd.f_82479_);
            double startY = Mth.m_14139_(-1.0E-7, realStart.f_82480_, realEnd.f_82480_);
            double startZ = Mth.m_14139_(-1.0E-7, realStart.f_82481_, realEnd.f_82481_);
            // The start cell is the floor of the nudged start, so negative coordinates round down:
            // -0.5 lands in cell -1.
            int blockX = Mth.m_14107_(startX);
            int blockY = Mth.m_14107_(startY);
            int blockZ = Mth.m_14107_(startZ);
            BlockPos.MutableBlockPos mutableBlockPos = new BlockPos.MutableBlockPos(blockX, blockY, blockZ);
            // The start cell is tested before any step, so a segment that begins inside a shape
            // hits there.
            T firstHit = hitTester.apply(raycastContext, mutableBlockPos);
            if (firstHit != null) {
                return firstHit;
            } else {
                double deltaX = endX - startX;
                double deltaY = endY - startY;
                double deltaZ = endZ - startZ;
                // Each step is -1, 0 or 1 by the sign of the delta; an axis the segment does not
                // move along gets tDelta Double.MAX_VALUE, so after its first step it never wins
                // the comparison below.
                int stepX = Mth.m_14205_(deltaX);
                int stepY = Mth.m_14205_(deltaY);
                int stepZ = Mth.m_14205_(deltaZ);
                // tDelta is the fraction of the segment spent crossing one whole block on that
                // axis: deltaX = 4 gives 0.25.
                double tDeltaX = stepX == 0 ? Double.MAX_VALUE : stepX / deltaX;
                double tDeltaY = stepY == 0 ? Double.MAX_VALUE : stepY / deltaY;
                double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / deltaZ;
                // tMax is the fraction at which the segment first crosses a block boundary on that
                // axis: startX = 2.5 with deltaX = 4 gives 0.25 * (1 - 0.5) = 0.125.
                double tMaxX = tDeltaX * (stepX > 0 ? 1.0 - Mth.m_14185_(startX) : Mth.m_14185_(startX));
                double tMaxY = tDeltaY * (stepY > 0 ? 1.0 - Mth.m_14185_(startY) : Mth.m_14185_(startY));
                double tMaxZ = tDeltaZ * (stepZ > 0 ? 1.0 - Mth.m_14185_(startZ) : Mth.m_14185_(startZ));

                T hit;
                do {
                    // All three next crossings lie beyond the segment's end at fraction 1, so no
                    // further cell is entered and the walk misses.
                    if (!(tMaxX <= 1.0) && !(tMaxY <= 1.0) && !(tMaxZ <= 1.0)) {
                        return missFactory.apply(raycastContext);
                    }

                    // The axis whose boundary comes first steps; an X-Y tie is settled by the Y-Z
                    // comparison and remaining ties go to Z, so exactly one axis moves per
                    // iteration.
                    if (tMaxX < tMaxY) {
                        if (tMaxX < tMaxZ) {
                            blockX += stepX;
                            tMaxX += tDeltaX;
                        } else {
                            blockZ += stepZ;
                            tMaxZ += tDeltaZ;
                        }
                    } else if (tMaxY < tMaxZ) {
                        blockY += stepY;
                        tMaxY += tDeltaY;
                    } else {
                        blockZ += stepZ;
                        tMaxZ += tDeltaZ;
                    }

                    // One mutable position is moved to each new cell and handed to the tester;
                    // since it changes every step, a tester may only keep it in the result that
                    // ends the walk.
                    hit = hitTester.apply(raycastContext, mutableBlockPos.m_122178_(blockX, blockY, blockZ));
                } while(hit == null);

                return hit;
            }
        }
    }

    /**
     * Clips start-end against shape offset to pos; both block walks route their block shapes
     * through it.
     */
    private static BlockHitResult clipWithInteractionOverride(Vec3 start, Vec3 end, BlockPos pos, VoxelShape shape, BlockState state) {
        return shape.m_83220_(start, end, pos);
    }

    // Closest point to P on the segment AB.
    public static Vec3 pedal(Vec3 A, Vec3 B, Vec3 P) {
        final Vec3 AB = B.m_82546_(A);
        final Vec3 AP = P.m_82546_(A);
        final double abLengthSquared = AB.m_82556_();
        // A segment shorter than about 1e-5 returns A, avoiding division by a near-zero squared
        // length.
        if (abLengthSquared < 1e-10) return A;

        double t = AP.m_82526_(AB) / abLengthSquared;
        // Clamping keeps the result on the segment: A = (0,0,0), B = (10,0,0), P = (-3,5,0) gives
        // t = -0.3, clamped to 0, so A; P = (4,2,0) gives (4,0,0).
        t = Math.max(0, Math.min(1, t));
        return A.m_82549_(AB.m_82490_(t));
    }

    /**
     * Mutates aabb and returns the same box. Corners are ordered first so the growth applies to
     * the true min and max: (0,0,0)-(15,15,15) grown by 1 becomes (-1,-1,-1)-(16,16,16).
     */
    public static AABBi inflate(AABBi aabb, int value) {
        aabb.correctBounds();
        aabb.setMax(aabb.maxX + value, aabb.maxY + value, aabb.maxZ + value);
        aabb.setMin(aabb.minX - value, aabb.minY - value, aabb.minZ - value);
        return aabb;
    }

    /**
     * Cells that pass the chunk check use the context's block shape; others fall to the cached
     * rule below.
     */
    private static VoxelShape getActualOrCachedShape(ServerLevel level, BlockPos pos, BlockState state, ClipContext context) {
        if (level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) {
            return context.m_45694_(state, level, pos);
        }
        return getOnlyCachedShape(level, pos, state, context);
    }

    /**
     * The cache stores only the block, not its shape, so any non-air state without a fluid is
     * treated as a full cube. Slabs, fences and similar blocks occlude as whole blocks here; a
     * cached fluid is clipped by its fluid shape alone.
     */
    private static VoxelShape getOnlyCachedShape(ServerLevel level, BlockPos pos, BlockState state, ClipContext context) {
        return state.m_60795_() || !state.m_60819_().m_76178_() ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    /**
     * Fluid counterpart: cells that pass the chunk check use the context's fluid shape, which
     * follows its fluid mode.
     */
    private static VoxelShape getActualOrCachedShape(ServerLevel level, BlockPos pos, FluidState state, ClipContext context) {
        if (level.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) {
            return context.m_45698_(state, level, pos);
        }
        return getOnlyCachedShape(level, pos, state, context);
    }

    /**
     * Any non-empty cached fluid, whatever its amount, clips as a full block, and an empty one
     * gives nothing to hit.
     */
    private static VoxelShape getOnlyCachedShape(ServerLevel level, BlockPos pos, FluidState state, ClipContext context) {
        return state.m_76178_() ? Shapes.m_83040_() : Shapes.m_83144_();
    }
}
