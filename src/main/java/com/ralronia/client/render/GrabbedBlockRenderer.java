/*
 * Draws a grabbed-block entity as the baked model of the block state it carries, using the world
 * light value passed in, then runs the base entity renderer's own pass. The half-block shadow
 * radius set in the constructor gives it a block-sized shadow.
 */
package com.ralronia.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralronia.entity.GrabbedBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/** Draws a grabbed block as an ordinary block in tow: same baked model, same lighting as the world. */
public class GrabbedBlockRenderer extends EntityRenderer<GrabbedBlockEntity> {
    private final BlockRenderDispatcher blocks;

    public GrabbedBlockRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.blocks = ctx.getBlockRenderDispatcher();
        this.shadowRadius = 0.5f;
    }

    @Override
    public void render(GrabbedBlockEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        BlockState state = e.getBlockState();
        // Invisible shapes have no model, so this returns before pushing a pose and also skips the
        // base renderer's pass for that frame.
        if (state.getRenderShape() == RenderShape.INVISIBLE)
            return;
        pose.pushPose();
        // The entity sits at the block's centre; the model is drawn from its corner.
        pose.translate(-0.5, 0, -0.5);
        blocks.renderSingleBlock(state, pose, buffers, light, OverlayTexture.NO_OVERLAY);
        // Popped before super.render so the base pass gets the pose without the corner offset.
        pose.popPose();
        super.render(e, yaw, pt, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(GrabbedBlockEntity e) {
        // The block atlas is where the baked block models take their textures from.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
