// Stand-in for Control Craft's MathUtils: a box around a centre.
package com.verr1.controlcraft.utils;

import org.joml.Vector3dc;
import org.joml.primitives.AABBd;

public class MathUtils {
    public static AABBd centerWithRadius(Vector3dc center, double radius) {
        return new AABBd(center.x() - radius, center.y() - radius, center.z() - radius,
                center.x() + radius, center.y() + radius, center.z() + radius);
    }
}
