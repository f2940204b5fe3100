package com.ralronia.item;

import com.ralronia.registry.ModRegistry;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The portal gun. Firing, grabbing and resetting are driven by key events, so the item itself
 * only answers which hand holds a gun and hands out data to a gun that has none.
 */
public class RalroNiaItem extends Item {

    public RalroNiaItem(Item.Properties properties) {
        super(properties);
    }

    /** The first gun held, main hand before off hand, or {@link ItemStack#EMPTY}. */
    public static ItemStack getHeldGun(LivingEntity entity) {
        InteractionHand hand = getHeldHand(entity);
        return hand == null ? ItemStack.EMPTY : entity.getItemInHand(hand);
    }

    /** The hand that {@link #getHeldGun} takes its stack from, or null when no gun is held. */
    @Nullable
    public static InteractionHand getHeldHand(LivingEntity entity) {
        // values() lists MAIN_HAND first, so a gun in each hand gives the main hand.
        for (InteractionHand hand : InteractionHand.values()) {
            if (entity.getItemInHand(hand).getItem() instanceof RalroNiaItem) return hand;
        }
        return null;
    }

    /**
     * Gives a gun without data its own: owned by the player (profile id without dashes, as in
     * ClientHooks), on a new random channel, 1 x 2 portals. Strength and flag match the creative
     * guns. The data is set on the stack and returned.
     */
    public static GunData assignRandomData(ItemStack stack, Player player) {
        String uuid = player.getUUID().toString().replace("-", "");
        // Eight hex digits are enough to keep one player's random channels apart.
        String channel = UUID.randomUUID().toString().substring(0, 8);
        GunData data = new GunData(uuid, player.getName().getString(), channel, 1, 2, 4, true);
        stack.set(ModRegistry.GUN_DATA.get(), data);
        return data;
    }
}
