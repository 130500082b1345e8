// Stand-in for Minecraft's BlockState: a block's state with its collision shape and fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final boolean collides;
    private final FluidState fluidState;

    public BlockState(Block block, boolean collides, FluidState fluidState) {
        this.block = block;
        this.collides = collides;
        this.fluidState = fluidState;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public VoxelShape m_60812_(Level level, BlockPos pos) {
        // Only a full cube or nothing here, unlike Minecraft, where each block supplies its own
        // collision shape.
        return collides ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    public FluidState m_60819_() {
        return fluidState;
    }
}
