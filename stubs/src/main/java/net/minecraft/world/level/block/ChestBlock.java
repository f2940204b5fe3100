// Stand-in for Minecraft 1.21.1's ChestBlock (plain host).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;

public class ChestBlock extends Block implements EntityBlock {
    /**
     * Always this one box, with no facing or double-chest halves as in the game.
     */
    public ChestBlock(Properties p) { super(p); shape = Shapes.box(0.0625, 0, 0.0625, 0.9375, 0.875, 0.9375); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
}
