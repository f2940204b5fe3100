// Stand-in for Minecraft 1.21.1's Fluid (plain host).
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;

public class Fluid {
    final Supplier<Block> block;
    private final FluidState state = new FluidState(this);

    /** Host: block is what a source of this fluid is as a block (air for the empty fluid). */
    public Fluid(Supplier<Block> block) { this.block = block; }

    public FluidState defaultFluidState() { return state; }
}
