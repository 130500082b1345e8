// Stand-in for Minecraft's BlockPos (with its MutableBlockPos): integer block coordinates.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The game's BlockPos extends Vec3i and offers many more methods, while this stub has no such
 * supertype and only these members.
 */
public class BlockPos {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos m_274446_(Vec3 v) {
        return new BlockPos(Mth.m_14107_(v.f_82479_), Mth.m_14107_(v.f_82480_), Mth.m_14107_(v.f_82481_));
    }

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    public BlockPos m_7949_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos m_122169_(double x, double y, double z) {
            return m_122178_(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(x, y, z);
        }
    }
}
