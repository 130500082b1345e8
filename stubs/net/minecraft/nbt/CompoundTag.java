// Stand-in for Minecraft's CompoundTag: named longs, ints, byte arrays, strings and compounds.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    final Map<String, Object> tags = new LinkedHashMap<>();

    public void m_128356_(String key, long value) {
        tags.put(key, value);
    }

    /**
     * Only a stored long is read here. Minecraft's getLong and getInt read any numeric tag, where
     * this gives 0.
     */
    public long m_128454_(String key) {
        return tags.get(key) instanceof Long value ? value : 0L;
    }

    public void m_128405_(String key, int value) {
        tags.put(key, value);
    }

    public int m_128451_(String key) {
        return tags.get(key) instanceof Integer value ? value : 0;
    }

    public void m_128382_(String key, byte[] value) {
        tags.put(key, value);
    }

    public byte[] m_128463_(String key) {
        return tags.get(key) instanceof byte[] value ? value : new byte[0];
    }

    public void m_128359_(String key, String value) {
        tags.put(key, value);
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof String value ? value : "";
    }

    public void m_128365_(String key, CompoundTag value) {
        tags.put(key, value);
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }
}
