/*
 * Bundles the level and segment endpoints that one raycast reads.
 */
package net.mellalor.shaolib.api;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public record RaycastContext(ServerLevel level, Vec3 start, Vec3 end) {
}
