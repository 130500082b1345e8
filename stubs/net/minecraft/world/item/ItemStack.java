// Stand-in for Minecraft's ItemStack: an item with its tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public class ItemStack {
    /**
     * Item is null here; Minecraft reports air.
     */
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean m_150930_(Item other) {
        return item == other;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
}
