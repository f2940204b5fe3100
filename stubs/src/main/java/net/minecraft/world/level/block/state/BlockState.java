// Stand-in for Minecraft 1.21.1's BlockState (plain host).
package net.minecraft.world.level.block.state;

import net.minecraft.core.*;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.material.*;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.*;

/** The stand-in's blocks have no state properties: one state per block. */
public class BlockState {
    private final Block block;
    private final BlockBehaviour.Properties p;

    public BlockState(Block block) { this.block = block; this.p = block.properties; }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return block.tags.contains(tag); }
    public boolean isAir() { return p.isAir; }
    public boolean canBeReplaced() { return p.replaceable; }
    public boolean hasBlockEntity() { return block instanceof EntityBlock; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return p.destroyTime; }
    public FluidState getFluidState() { return block.getFluidState(this); }
    public RenderShape getRenderShape() { return block.getRenderShape(this); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return block.shape; }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return p.hasCollision ? block.shape : Shapes.empty(); }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        // Counts only a shape that is one full-cube box; the game compares the whole shape with a
        // full cube.
        var l = getCollisionShape(level, pos).toAabbs();
        return l.size() == 1 && full(l.get(0), 0) && full(l.get(0), 1) && full(l.get(0), 2);
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        int a = face.getAxis().ordinal();
        boolean up = face.getNormal().getX() + face.getNormal().getY() + face.getNormal().getZ() > 0;
        // A face counts only when one box alone spans it; in the game, boxes that cover it
        // together also count.
        for (AABB b : getCollisionShape(level, pos).toAabbs())
            if ((up ? max(b, a) >= 1 : min(b, a) <= 0) && full(b, (a + 1) % 3) && full(b, (a + 2) % 3)) return true;
        return false;
    }

    private static double min(AABB b, int a) { return a == 0 ? b.minX : a == 1 ? b.minY : b.minZ; }
    private static double max(AABB b, int a) { return a == 0 ? b.maxX : a == 1 ? b.maxY : b.maxZ; }
    private static boolean full(AABB b, int a) { return min(b, a) <= 0 && max(b, a) >= 1; }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block fromBlock, BlockPos fromPos, boolean isMoving) {
        block.neighborChanged(this, level, pos, fromBlock, fromPos, isMoving);
    }

    @Override
    public String toString() { return block.toString(); }
}
