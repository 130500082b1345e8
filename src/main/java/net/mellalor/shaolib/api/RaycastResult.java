/*
 * Pairs a hit-or-miss type with the block position it reports.
 */
package net.mellalor.shaolib.api;

import net.minecraft.core.BlockPos;

public record RaycastResult(RaycastResultType type, BlockPos pos) {
}
