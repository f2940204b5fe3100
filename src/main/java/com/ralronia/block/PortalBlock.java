package com.ralronia.block;

import com.ralronia.registry.ModRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block under every cell of a portal. All state lives in its {@link PortalBlockEntity}; the
 * block itself draws nothing, because PortalRenderer draws the portals.
 */
public class PortalBlock extends Block implements EntityBlock {

    public PortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PortalBlockEntity(pos, state);
    }

    /** Server ticks run the placements; client ticks only advance their timers. */
    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        if (type != ModRegistry.PORTAL_BLOCK_ENTITY.get()) return null;
        BlockEntityTicker<PortalBlockEntity> ticker = level.isClientSide
                ? PortalBlockEntity::clientTick : PortalBlockEntity::serverTick;
        return (BlockEntityTicker<T>) ticker;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        // Only a different block closes the portals; the block entity must still be there, so
        // this runs before super removes it.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof PortalBlockEntity be) {
            be.onBlockRemoval();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block fromBlock,
                                   BlockPos fromPos, boolean isMoving) {
        super.neighborChanged(state, level, pos, fromBlock, fromPos, isMoving);
        // A wall behind the portal may be gone. checkValidity does nothing on the client.
        if (level.getBlockEntity(pos) instanceof PortalBlockEntity be) be.checkValidity();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
