package net.mellalor.shaolib.util;

import org.joml.Intersectiond;
import org.joml.Vector2d;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBi;

public class LineClipper {
    /**
     * The part of segment a-b inside the box, whose bounds are taken as continuous coordinates, as
     * {entry, exit}; null when the segment misses the box.
     */
    public static Vector3dc[] truncatedBy(Vector3dc a, Vector3dc b, AABBi box) {
        final Vector3d direction = b.sub(a, new Vector3d());
        final Vector2d t = new Vector2d();
        final boolean hit = Intersectiond.intersectRayAab(a, direction,
                new Vector3d(box.minX, box.minY, box.minZ), new Vector3d(box.maxX, box.maxY, box.maxZ), t);
        if (!hit || t.x > 1) return null;
        return new Vector3dc[]{a.fma(Math.max(0, t.x), direction, new Vector3d()), a.fma(Math.min(1, t.y), direction, new Vector3d())};
    }
}
