// Stand-in for Minecraft 1.21.1.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only two of the game's block tags.
 */
public final class BlockTags {
    public static final TagKey<Block> IMPERMEABLE = create("impermeable"), ICE = create("ice");
    private static TagKey<Block> create(String n) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(n)); }
}
