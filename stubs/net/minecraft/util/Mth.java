// Stand-in for Minecraft's Mth: the few maths helpers the mod calls.
package net.minecraft.util;

public class Mth {
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static int m_14205_(double value) {
        return (int) Math.signum(value);
    }

    public static double m_14185_(double value) {
        return value - Math.floor(value);
    }
}
