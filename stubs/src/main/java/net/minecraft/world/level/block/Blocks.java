// Stand-in for Minecraft 1.21.1's Blocks (plain host).
package net.minecraft.world.level.block;

import static net.minecraft.world.level.block.state.BlockBehaviour.Properties.of;
import static net.minecraft.world.phys.shapes.Shapes.box;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.*;
import net.neoforged.neoforge.common.Tags;

public class Blocks {
    public static final Block AIR = new Block(of().air().noCollission().replaceable().noLootTable());
    public static final Block STONE = new Block(of().mapColor(MapColor.STONE).strength(1.5F, 6F));
    public static final Block BEDROCK = new Block(of().mapColor(MapColor.STONE).strength(-1F, 3600000F).noLootTable());
    public static final Block SHORT_GRASS = new Block(of().noCollission().instabreak().replaceable());
    public static final Block GLASS = new Block(of().strength(0.3F).noOcclusion()).tag(Tags.Blocks.GLASS_BLOCKS, BlockTags.IMPERMEABLE);
    public static final Block GLASS_PANE = new Block(of().strength(0.3F).noOcclusion())
            .withShape(box(0.4375, 0, 0.4375, 0.5625, 1, 0.5625)).tag(Tags.Blocks.GLASS_PANES);
    public static final Block WATER = new LiquidBlock(Fluids.WATER, of().mapColor(MapColor.WATER).noCollission().strength(100F).replaceable());
    public static final Block STONE_SLAB = new SlabBlock(of().mapColor(MapColor.STONE).strength(2F, 6F));
    public static final Block STONE_STAIRS = new StairBlock(STONE.defaultBlockState(), of().strength(1.5F, 6F));
    public static final Block ANVIL = new AnvilBlock(of().strength(5F, 1200F));
    public static final Block GLOWSTONE = new Block(of().strength(0.3F).lightLevel(s -> 15));
    public static final Block CAKE = new Block(of().strength(0.5F)).withShape(box(0.0625, 0, 0.0625, 0.9375, 0.5, 0.9375));
    /**
     * A plain Block here, so it never primes or explodes as the game's TntBlock does.
     */
    public static final Block TNT = new Block(of().instabreak());
    /**
     * No slipperiness or melting here; the game's ice has 0.98 friction and random ticks.
     */
    public static final Block ICE = new Block(of().strength(0.5F).noOcclusion()).tag(BlockTags.ICE);
    public static final Block CHEST = new ChestBlock(of().mapColor(MapColor.WOOD).strength(2.5F));
}
