/*
 * Falling-block entity used to lift a placed block out of the world. create() copies the block
 * state and any block-entity data into a new entity, clears the block entity, then replaces the
 * block with its fluid (or air) using a full update. While held, tick() skips the falling-block
 * logic and moves only by the delta motion set from outside, halving it each tick. After
 * setHeld(false) it ticks as an ordinary falling block. The held flag is not saved, so a reloaded
 * entity comes back released and under gravity.
 */
package com.ralronia.entity;

import com.ralronia.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Clearable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GrabbedBlockEntity extends FallingBlockEntity {
    private boolean held;

    public GrabbedBlockEntity(EntityType<? extends GrabbedBlockEntity> type, Level level) {
        super(type, level);
    }

    public static GrabbedBlockEntity create(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        GrabbedBlockEntity e = new GrabbedBlockEntity(ModRegistry.GRABBED_BLOCK.get(), level);
        e.blockState = state;
        e.blocksBuilding = true;
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Old position equals the new one, so the first rendered frame does not interpolate from
        // the origin.
        e.xo = e.getX(); e.yo = e.getY(); e.zo = e.getZ();
        e.setStartPos(e.blockPosition());
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            e.blockData = be.saveWithoutMetadata(level.registryAccess());
            // The data is saved before clearing, so the contents survive only in blockData.
            Clearable.tryClear(be);
        }
        e.held = true;
        e.setNoGravity(true);
        // UPDATE_ALL updates neighbours and sends the change to clients.
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        return e;
    }

    public void setHeld(boolean held) { this.held = held; setNoGravity(held); }
    public boolean isHeld() { return held; }

    @Override
    public void tick() {
        if (blockState.isAir()) { discard(); return; }
        if (held) {
            // While held, movement comes only from the set delta, damped each tick.
            time = 1;
            xo = getX(); yo = getY(); zo = getZ();
            move(MoverType.SELF, getDeltaMovement());
            // Halving means a single push of 1 block per tick moves 1, then 0.5, then 0.25, and so
            // on.
            setDeltaMovement(getDeltaMovement().scale(0.5));
            return;
        }
        super.tick();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The held flag is not stored, so any loaded entity starts released and falls.
        this.held = false;
        setNoGravity(false);
    }
}
