// Stand-in for Minecraft 1.21.1's AnvilBlock (plain host).
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public class AnvilBlock extends Block {
    public AnvilBlock(Properties p) {
        super(p);
        shape = Shapes.or(Shapes.box(0.125, 0, 0.125, 0.875, 0.625, 0.875), Shapes.box(0, 0.625, 0.1875, 1, 1, 0.8125));
    }
}
