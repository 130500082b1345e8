// Stand-in for Minecraft's VoxelShape: a full unit cube or nothing; clips a segment against the cube.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private static final Direction[] ENTER_FROM_BELOW = {Direction.WEST, Direction.DOWN, Direction.NORTH};
    private static final Direction[] ENTER_FROM_ABOVE = {Direction.EAST, Direction.UP, Direction.SOUTH};

    private final boolean full;

    VoxelShape(boolean full) {
        this.full = full;
    }

    public boolean m_83281_() {
        return !full;
    }

    /** Slab clip of the segment against the cube at pos; a start inside the cube is a hit there. */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        final Vec3 delta = to.m_82546_(from);
        if (!full || delta.m_82556_() < 1.0E-7) return null;
        final double[] origin = {from.f_82479_ - pos.m_123341_(), from.f_82480_ - pos.m_123342_(), from.f_82481_ - pos.m_123343_()};
        final double[] step = {delta.f_82479_, delta.f_82480_, delta.f_82481_};
        double enter = 0;
        double exit = 1;
        Direction face = null;
        for (int axis = 0; axis < 3; axis++) {
            if (step[axis] == 0) {
                if (origin[axis] < 0 || origin[axis] > 1) return null;
                continue;
            }
            final double t0 = (step[axis] > 0 ? -origin[axis] : 1 - origin[axis]) / step[axis];
            final double t1 = (step[axis] > 0 ? 1 - origin[axis] : -origin[axis]) / step[axis];
            if (t0 >= enter) {
                enter = t0;
                face = (step[axis] > 0 ? ENTER_FROM_BELOW : ENTER_FROM_ABOVE)[axis];
            }
            exit = Math.min(exit, t1);
            if (enter > exit) return null;
        }
        if (face == null) {
            // The inside hit sits at from itself, where Minecraft places it a thousandth of the
            // way along the segment.
            return new BlockHitResult(from, Direction.m_122366_(delta.f_82479_, delta.f_82480_, delta.f_82481_).m_122424_(), pos, true);
        }
        return new BlockHitResult(from.m_82549_(delta.m_82490_(enter)), face, pos, false);
    }
}
