// Stand-in for Control Craft's SerializeUtils: an enum stored by its constant's name; none stored gives the first.
package com.verr1.controlcraft.utils;

import net.minecraft.nbt.CompoundTag;

public class SerializeUtils {
    public static <T extends Enum<T>> Serializer<T> ofEnum(Class<T> type) {
        return new Serializer<>() {
            @Override
            public CompoundTag serialize(T value) {
                final CompoundTag tag = new CompoundTag();
                tag.m_128359_("enum", value.name());
                return tag;
            }

            @Override
            public T deserialize(CompoundTag tag) {
                return tag.m_128441_("enum") ? Enum.valueOf(type, tag.m_128461_("enum")) : type.getEnumConstants()[0];
            }
        };
    }
}
