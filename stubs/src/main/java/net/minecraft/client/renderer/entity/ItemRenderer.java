// Stand-in for Minecraft 1.21.1's ItemRenderer (not the real game).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Only items with a custom renderer are drawn (no item models). */
public class ItemRenderer {
    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                             MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        BlockEntityWithoutLevelRenderer r = stack.isEmpty() ? null : IClientItemExtensions.of(stack).getCustomRenderer();
        if (r == null) return;
        pose.pushPose();
        pose.translate(-0.5F, -0.5F, -0.5F);
        r.renderByItem(stack, context, pose, buffers, light, overlay);
        pose.popPose();
    }
}
