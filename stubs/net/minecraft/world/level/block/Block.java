// Stand-in for Minecraft's Block: whether it collides and which fluid it holds.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block {
    private final BlockState defaultState;

    Block(boolean collides, Fluid fluid) {
        defaultState = new BlockState(this, collides, fluid.m_76145_());
    }

    public BlockState m_49966_() {
        return defaultState;
    }
}
