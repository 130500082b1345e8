// Stand-in for Forge's IForgeRegistry: the registered values by id.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new ConcurrentHashMap<>();

    void register(ResourceLocation id, V value) {
        values.put(id, value);
    }

    public V getValue(ResourceLocation id) {
        // An id that was never registered gives null here, unlike Forge's item registry, which
        // returns its default.
        return values.get(id);
    }
}
