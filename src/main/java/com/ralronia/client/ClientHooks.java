/*
 * Builds the portal guns listed in the creative inventory for the signed-in user: three stacks,
 * one per fixed channel name, each carrying GunData with the user's profile id, the user's name
 * and the same values 1, 2, 4 and true. With no user the list is empty.
 */
package com.ralronia.client;

import com.ralronia.item.GunData;
import com.ralronia.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/**
 * Client-only helpers.
 */
public final class ClientHooks {

    /**
     * The gun stacks shown in the creative inventory: one per channel,
     * owned by the current user.
     */
    public static List<ItemStack> creativeGuns() {
        List<ItemStack> out = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        if (mc.getUser() == null) {
            return out;
        }
        // Stripping the four dashes leaves the 32-character hex form of the profile id.
        String uuid = mc.getUser().getProfileId().toString().replace("-", "");
        String name = mc.getUser().getName();
        for (String ch : new String[] {
                "Creative Inventory", "Creative Inventory Type #2",
                "Creative Inventory Type #3" }) {
            ItemStack s = new ItemStack(ModRegistry.PORTAL_GUN.get());
            s.set(ModRegistry.GUN_DATA.get(),
                    new GunData(uuid, name, ch, 1, 2, 4, true));
            out.add(s);
        }
        return out;
    }

    private ClientHooks() {
    }
}
