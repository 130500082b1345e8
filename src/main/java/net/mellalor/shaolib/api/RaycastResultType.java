/*
 * Classifies a raycast outcome: a null position means MISS, any other means HIT.
 */
package net.mellalor.shaolib.api;

import net.minecraft.core.BlockPos;

public enum RaycastResultType {
    HIT, MISS;

    public static RaycastResultType of(BlockPos pos) {
        return pos == null ? MISS : HIT;
    }
}
