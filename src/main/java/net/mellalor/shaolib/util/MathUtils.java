package net.mellalor.shaolib.util;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class MathUtils {
    /**
     * The unit normal of a block face.
     */
    public static Vec3 normalOf(Direction direction) {
        return new Vec3(direction.m_122429_(), direction.m_122430_(), direction.m_122431_());
    }
}
