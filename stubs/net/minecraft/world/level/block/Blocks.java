// Stand-in for Minecraft's Blocks: air, stone (a full cube) and water (no collision, a water source).
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block f_50016_ = new Block(false, Fluids.f_76191_);
    public static final Block f_50069_ = new Block(true, Fluids.f_76191_);
    public static final Block f_49990_ = new Block(false, Fluids.f_76193_);
}
