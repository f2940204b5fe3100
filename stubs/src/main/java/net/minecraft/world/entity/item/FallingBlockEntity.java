// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.item.FallingBlockEntity (plain host for the ralronia mod; not the real game).
package net.minecraft.world.entity.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Falls and is placed again where it lands (no item is dropped when it cannot be). */
public class FallingBlockEntity extends Entity {
    public BlockState blockState = Blocks.AIR.defaultBlockState();
    public int time;
    public boolean cancelDrop;
    @Nullable public CompoundTag blockData;
    private BlockPos startPos = BlockPos.ZERO;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    public void setStartPos(BlockPos pos) { startPos = pos; }
    public BlockState getBlockState() { return blockState; }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override protected double getDefaultGravity() { return 0.04; }
    @Override
    public void tick() {
        if (blockState.isAir()) { discard(); return; }
        baseTick();
        time++;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide) return;
        BlockPos pos = blockPosition();
        // The floor is fixed at -64 here, while the real class compares the position with the
        // level's minimum and maximum build heights.
        if (!onGround()) { if (time > 600 || time > 100 && pos.getY() < -64) discard(); return; }
        discard();
        if (cancelDrop || !level().getBlockState(pos).canBeReplaced() || !level().setBlock(pos, blockState, 3) || blockData == null) return;
        BlockEntity be = level().getBlockEntity(pos);
        if (be != null) { be.loadWithComponents(blockData, level().registryAccess()); be.setChanged(); }
    }

    /** Block by registered id or Blocks field name ("minecraft:stone"); default state. */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        Block b = blockState.getBlock();
        ResourceLocation id = standin.Loader.idOf(Registries.BLOCK, b);
        if (id == null) for (var f : Blocks.class.getFields())
            try { if (f.get(null) == b) id = ResourceLocation.withDefaultNamespace(f.getName().toLowerCase()); } catch (IllegalAccessException ignored) { }
        // Only the block id is saved, so state properties are lost; the real class writes the
        // whole state under a BlockState key.
        tag.putString("Block", String.valueOf(id));
        tag.putInt("Time", time);
        if (blockData != null) tag.put("TileEntityData", blockData);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        String[] id = tag.getString("Block").split(":", 2);
        Object b = id.length < 2 ? null : standin.Loader.lookup(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(id[0], id[1]));
        if (b == null && id.length == 2) try { b = Blocks.class.getField(id[1].toUpperCase()).get(null); } catch (ReflectiveOperationException ignored) { }
        blockState = (b instanceof Block bl ? bl : Blocks.AIR).defaultBlockState();
        time = tag.getInt("Time");
        blockData = tag.contains("TileEntityData") ? tag.getCompound("TileEntityData").copy() : null;
    }
}
