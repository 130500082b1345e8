// Stand-in for Forge's RegistryObject: a registered value, present once RegisterEvent was posted.
package net.minecraftforge.registries;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> {
    private final ResourceLocation id;
    volatile T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    ResourceLocation id() {
        return id;
    }

    public T get() {
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + id);
    }
}
