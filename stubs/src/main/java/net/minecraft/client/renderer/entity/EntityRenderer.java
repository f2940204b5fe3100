// Stand-in for Minecraft 1.21.1's EntityRenderer (not the real game).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public boolean shouldRender(T e, Frustum frustum, double camX, double camY, double camZ) {
        double dx = e.getX() - camX, dy = e.getY() - camY, dz = e.getZ() - camZ;
        // A fixed 128-block radius (16384 is 128 squared) replaces the game's check, which scales
        // with entity size and view distance.
        return dx * dx + dy * dy + dz * dz < 16384.0 && frustum.isVisible(e.getBoundingBox().inflate(0.5));
    }

    /** Name tags in the game; the stand-in draws none. */
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {}

    public abstract ResourceLocation getTextureLocation(T entity);
}
