// Stand-in for Minecraft's ClipContext: a segment and which block and fluid shapes it clips.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    final Vec3 from;
    final Vec3 to;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.fluid = fluid;
    }

    public VoxelShape m_45694_(BlockState state, Level level, BlockPos pos) {
        return state.m_60812_(level, pos);
    }

    public VoxelShape m_45698_(FluidState state, Level level, BlockPos pos) {
        final boolean clips = fluid == Fluid.ANY ? !state.m_76178_() : fluid == Fluid.WATER && state.fluid() == Fluids.f_76193_;
        // Gives a full cube for a matching fluid, unlike Minecraft, which gives the fluid's own
        // height shape.
        return clips ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    public enum Block {
        COLLIDER
    }

    public enum Fluid {
        NONE, WATER, ANY
    }
}
