// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.phys;

import net.minecraft.core.*;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos pos;
    /**
     * The inside flag is stored, but nothing here reads it, unlike the game's isInside().
     */
    private final boolean miss, inside;
    private BlockHitResult(boolean miss, Vec3 loc, Direction d, BlockPos pos, boolean inside) { super(loc); this.miss = miss; direction = d; this.pos = pos; this.inside = inside; }
    public BlockHitResult(Vec3 loc, Direction d, BlockPos pos, boolean inside) { this(false, loc, d, pos, inside); }
    public static BlockHitResult miss(Vec3 loc, Direction d, BlockPos pos) { return new BlockHitResult(true, loc, d, pos, false); }
    public BlockPos getBlockPos() { return pos; }
    public Direction getDirection() { return direction; }
    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
