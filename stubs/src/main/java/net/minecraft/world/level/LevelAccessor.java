// Stand-in for Minecraft 1.21.1's LevelAccessor (plain host).
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
    boolean isClientSide();
}
