// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Item (plain host for the ralronia mod; not the real game).
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final Properties p;

    public Item(Properties properties) { this.p = properties; }

    @Override public Item asItem() { return this; }
    /**
     * stacksTo and rarity stay in fields and are missing here, unlike the real Item, where they
     * are default components.
     */
    public Map<DataComponentType<?>, Object> defaultComponents() { return Collections.unmodifiableMap(p.components); }
    @Override public String toString() {
        ResourceLocation id = standin.Loader.idOf(Registries.ITEM, this);
        return id != null ? id.toString() : this == Items.AIR ? "minecraft:air" : "minecraft:unregistered";
    }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
    }
}
