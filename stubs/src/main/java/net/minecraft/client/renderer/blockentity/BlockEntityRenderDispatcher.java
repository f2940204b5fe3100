// Stand-in for Minecraft 1.21.1's BlockEntityRenderDispatcher (not the real game).
package net.minecraft.client.renderer.blockentity;

import java.util.function.Supplier;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;

/** The stand-in has no block entity renderers. */
public class BlockEntityRenderDispatcher {
    public final EntityModelSet entityModelSet;
    public final Supplier<BlockRenderDispatcher> blockRenderDispatcher;

    public BlockEntityRenderDispatcher(EntityModelSet models, Supplier<BlockRenderDispatcher> blocks) {
        entityModelSet = models;
        blockRenderDispatcher = blocks;
    }
}
