// Stand-in for Control Craft's ClientOutliner, a renderer: keeps the last outline of each slot for the host to read.
package com.verr1.controlcraft.foundation.managers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class ClientOutliner {
    public record Outline(Object shape, int color) {}

    public static final Map<String, Outline> OUTLINES = new ConcurrentHashMap<>();

    public static void drawOutline(BlockPos pos, int color, String slot) {
        OUTLINES.put(slot, new Outline(pos, color));
    }

    public static void drawOutline(AABB box, int color, String slot, double width, double alpha) {
        OUTLINES.put(slot, new Outline(box, color));
    }
}
