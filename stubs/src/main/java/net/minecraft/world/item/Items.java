// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items (plain host for the ralronia mod; not the real game).
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    private Items() { }
}
