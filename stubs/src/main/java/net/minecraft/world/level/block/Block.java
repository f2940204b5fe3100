// Stand-in for Minecraft 1.21.1's Block (plain host).
package net.minecraft.world.level.block;

import java.util.*;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    /** setBlock flags: tell the neighbours, send the change to clients, or both. */
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public final Set<TagKey<Block>> tags = new HashSet<>();
    /** Host: set by whoever makes the block's item; null when it has none. */
    public Item item;
    private final BlockState defaultState = new BlockState(this);

    public Block(BlockBehaviour.Properties properties) { super(properties); }

    public final BlockState defaultBlockState() { return defaultState; }

    @Override
    public Item asItem() { return item; }

    public Block withShape(VoxelShape s) { shape = s; return this; }

    @SafeVarargs
    public final Block tag(TagKey<Block>... t) { tags.addAll(List.of(t)); return this; }
}
