// Stand-in for Minecraft 1.21.1.
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;

public final class NbtUtils {
    public static Tag writeBlockPos(BlockPos p) { return new IntArrayTag(new int[] {p.getX(), p.getY(), p.getZ()}); }
}
