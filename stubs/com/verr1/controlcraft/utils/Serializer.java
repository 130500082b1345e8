// Stand-in for Control Craft's Serializer: a value to and from a CompoundTag.
package com.verr1.controlcraft.utils;

import net.minecraft.nbt.CompoundTag;

public interface Serializer<T> {
    CompoundTag serialize(T value);

    T deserialize(CompoundTag tag);
}
