// Stand-in for Minecraft's ResourceKey: a typed key by its location.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    public ResourceLocation m_135782_() {
        return location;
    }
}
