// Stand-in for Minecraft's Player: held items and the chat and action-bar lines it was sent.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class Player extends Entity {
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);

    /** Host side: puts a stack in a hand. */
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public void m_213846_(Component message) {
        chat.add(message);
    }

    public void m_5661_(Component message, boolean onActionBar) {
        (onActionBar ? actionBar : chat).add(message);
    }
}
