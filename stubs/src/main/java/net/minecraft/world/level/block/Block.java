// Stand-in for Minecraft 1.21.1's Block (plain host).
package net.minecraft.world.level.block;

import java.util.*;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    /** setBlock flags: 1 tells the neighbours, 2 sends the change to clients. */
    public static final int UPDATE_CLIENTS = 2, UPDATE_ALL = 3;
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
