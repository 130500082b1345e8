// Stand-in for Minecraft's FluidState: the state of one fluid type (water is a source).
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid fluid() {
        return fluid;
    }

    public boolean m_76178_() {
        return fluid == Fluids.f_76191_;
    }
}
