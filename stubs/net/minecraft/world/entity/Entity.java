// Stand-in for Minecraft's Entity: position, yaw, eyes and sneaking; it always looks level.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final double EYE_HEIGHT = 1.62;

    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private boolean shiftKeyDown;

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** Host side: the sneak key. */
    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /**
     * Crouching here just follows the sneak key, whereas Minecraft's isCrouching reads the
     * entity's pose.
     */
    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public Vec3 m_146892_() {
        return position.m_82549_(new Vec3(0, EYE_HEIGHT, 0));
    }

    public Vec3 m_20299_(float partialTick) {
        return m_146892_();
    }

    public Vec3 m_20252_(float partialTick) {
        final double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw), 0, Math.cos(yaw));
    }

    public Vec3 m_20154_() {
        return m_20252_(1.0f);
    }
}
