// Stand-in for Minecraft 1.21.1's Fluids (plain host).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

public class Fluids {
    public static final Fluid EMPTY = new Fluid(() -> Blocks.AIR), WATER = new Fluid(() -> Blocks.WATER);
}
