// Stand-in for Minecraft 1.21.1's StairBlock (plain host).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;

/** Bottom stairs facing north. */
public class StairBlock extends Block {
    public StairBlock(BlockState baseState, Properties p) {
        super(p);
        shape = Shapes.or(Shapes.box(0, 0, 0, 1, 0.5, 1), Shapes.box(0, 0.5, 0, 1, 1, 0.5));
    }
}
