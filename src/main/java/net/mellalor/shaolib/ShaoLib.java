/*
 * Static entry points that forward block lookups, height queries and cache updates to one shared
 * ChunkCacheWorker, and wrap a LOD occlusion raycast into a RaycastResult.
 */
package net.mellalor.shaolib;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.mellalor.shaolib.api.LodRaycasts;
import net.mellalor.shaolib.api.RaycastContext;
import net.mellalor.shaolib.api.RaycastResult;
import net.mellalor.shaolib.api.RaycastResultType;
import net.mellalor.shaolib.caching.ChunkCacheWorker;
import net.mellalor.shaolib.caching.data.BlockType;
import net.mellalor.shaolib.projectile.ShaoServerLevel;

import org.jetbrains.annotations.NotNull;

public class ShaoLib {

    /**
     * Every cache method in this class goes through this single static instance, so all levels
     * share it.
     */
    public static ChunkCacheWorker WORKER = new ChunkCacheWorker();

    public static ShaoServerLevel SERVER_LEVEL = new ShaoServerLevel();

    public static void initialize() {
    }

    public static BlockType getCached(ServerLevel level, BlockPos pos) {
        return WORKER.getBlock(level, pos);
    }

    public static void updateCacheLoad(ServerLevel level, ChunkPos pos) {
        WORKER.updateCache(level, pos);
    }

    public static void updateCache(ServerLevel level, @NotNull LevelChunk chunk) {
        // Reaches the same worker call as updateCacheLoad, keyed by what m_7697_ returns; a null
        // chunk throws here before the worker is reached.
        WORKER.updateCache(level, chunk.m_7697_());
    }

    public static int getSolidHeight(ServerLevel level, int x, int z) {
        return WORKER.getSolidHeight(level, x, z);
    }

    /**
     * The result type and the reported position both come from the one hit position that
     * LodRaycasts.hasOcclusion returns for the segment from ctx.start() to ctx.end() in
     * ctx.level(); a miss gives MISS at BlockPos.ZERO.
     */
    @NotNull
    public static RaycastResult raycast(RaycastContext ctx) {

        BlockHitResult hit = LodRaycasts.hasOcclusion(ctx.level(), ctx.start(), ctx.end(),
                false, false);
        // A miss becomes null, so one nullable value drives both the type and the position below.
        BlockPos hitBlockPos = hit.m_6662_() == HitResult.Type.MISS ? null : hit.m_82425_();

        // Example: a hit at (3, 64, -2) passes that position to RaycastResultType.of and as the
        // reported position, while a miss passes null to of and falls back to f_121853_.
        return new RaycastResult(RaycastResultType.of(hitBlockPos), Optional.ofNullable(hitBlockPos).orElse(BlockPos.f_121853_));
    }
}
