// Stand-in for Minecraft's Level: a thread-safe block store (AIR by default) with present chunks, and its clip.
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Level {
    public static final ResourceKey<Level> f_46428_ = new ResourceKey<>(new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int height;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Set<Long> presentChunks = ConcurrentHashMap.newKeySet();

    public Level(ResourceKey<Level> dimension, boolean clientSide, int minBuildHeight, int height) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
    }

    /** Host side: marks a chunk as loaded (present) or not. */
    public void setChunkPresent(ChunkPos pos, boolean present) {
        if (present) presentChunks.add(pos.m_45588_());
        else presentChunks.remove(pos.m_45588_());
    }

    public boolean m_7232_(int chunkX, int chunkZ) {
        return presentChunks.contains(new ChunkPos(chunkX, chunkZ).m_45588_());
    }

    public BlockState m_8055_(BlockPos pos) {
        // Unset positions, even outside the build height, give plain air here; Minecraft gives
        // void air outside it.
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos.m_7949_(), state);
        // Always true here, even outside the build height, where Minecraft's setBlock returns
        // false.
        return true;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public int m_141937_() {
        return minBuildHeight;
    }

    public int m_141928_() {
        return height;
    }

    /** The nearest block or fluid hit on the segment that the context asks for, else a miss at its end. */
    public BlockHitResult m_45547_(ClipContext context) {
        BlockHitResult nearest = null;
        // Checks every stored block by distance instead of stepping along the segment as Minecraft
        // does.
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            final BlockPos pos = entry.getKey();
            final BlockState state = entry.getValue();
            for (VoxelShape shape : List.of(context.m_45694_(state, this, pos), context.m_45698_(state.m_60819_(), this, pos))) {
                final BlockHitResult hit = shape.m_83220_(context.from, context.to, pos);
                if (hit != null && (nearest == null || context.from.m_82557_(hit.m_82450_()) < context.from.m_82557_(nearest.m_82450_()))) {
                    nearest = hit;
                }
            }
        }
        if (nearest != null) return nearest;
        final Vec3 back = context.from.m_82546_(context.to);
        return BlockHitResult.m_82426_(context.to, Direction.m_122366_(back.f_82479_, back.f_82480_, back.f_82481_), BlockPos.m_274446_(context.to));
    }
}
