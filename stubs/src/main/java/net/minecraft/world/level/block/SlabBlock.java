// Stand-in for Minecraft 1.21.1's SlabBlock (plain host).
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

/** Always a bottom slab. */
public class SlabBlock extends Block {
    public SlabBlock(Properties p) { super(p); shape = Shapes.box(0, 0, 0, 1, 0.5, 1); }
}
