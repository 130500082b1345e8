// Stand-in for Minecraft's AABB: a box, kept for the outline stand-in to show.
package net.minecraft.world.phys;

public class AABB {
    private final Vec3 min;
    private final Vec3 max;

    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        min = new Vec3(minX, minY, minZ);
        max = new Vec3(maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + min + " -> " + max + "]";
    }
}
