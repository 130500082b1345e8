/*
 * Reduces a block state to AIR, SOLID or LIQUID, and maps each type back to a default block state
 * and fluid state. CachedChunk stores the ordinals at two bits a block, and
 * SendServerClipResultPacket sends them as ints, so the order of the constants is part of both
 * formats.
 */
package net.mellalor.shaolib.caching.data;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * What the cache keeps of one block.
 */
public enum BlockType {
    AIR, SOLID, LIQUID;

    public static BlockType of(BlockState state) {
        if (state.m_60795_()) return AIR;
        return state.m_60819_().m_76178_() ? SOLID : LIQUID;
    }

    public BlockState toDefaultState() {
        return switch (this) {
            case AIR -> Blocks.f_50016_.m_49966_();
            case SOLID -> Blocks.f_50069_.m_49966_();
            case LIQUID -> Blocks.f_49990_.m_49966_();
        };
    }

    public FluidState toDefaultFluid() {
        return (this == LIQUID ? Fluids.f_76193_ : Fluids.f_76191_).m_76145_();
    }
}
