// Stand-in for Minecraft 1.21.1's ItemRenderer (not the real game).
package net.minecraft.client.renderer.entity;

import com.google.gson.*;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.*;
import java.util.*;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import org.joml.Quaternionf;

/** Only items with a custom renderer are drawn, after the display transform of their item model JSON. */
public class ItemRenderer {
    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                             MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        BlockEntityWithoutLevelRenderer r = stack.isEmpty() ? null : IClientItemExtensions.of(stack).getCustomRenderer();
        if (r == null) return;
        pose.pushPose();
        applyTransform(stack.getItem(), context, leftHand, pose);
        pose.translate(-0.5F, -0.5F, -0.5F);
        r.renderByItem(stack, context, pose, buffers, light, overlay);
        pose.popPose();
    }

    /** Each item's model "display" block, read once (empty where the model has none). */
    private static final Map<Item, JsonObject> DISPLAY = new HashMap<>();

    /** The model's "display" entry for the context: translate (pixels), rotate (XYZ degrees), scale; left hands mirrored. */
    private static void applyTransform(Item item, ItemDisplayContext context, boolean leftHand, PoseStack pose) {
        JsonObject t = DISPLAY.computeIfAbsent(item, ItemRenderer::readDisplay)
                .getAsJsonObject(context.name().toLowerCase().replace("_person_", "person_").replace("_hand", "hand"));
        if (t == null) return;
        float[] tr = vec(t, "translation", 0, 80), ro = vec(t, "rotation", 0, Float.MAX_VALUE), sc = vec(t, "scale", 1, 4);
        float f = leftHand ? -1 : 1, d = (float) Math.PI / 180;
        pose.translate(f * tr[0] / 16, tr[1] / 16, tr[2] / 16);
        pose.mulPose(new Quaternionf().rotationXYZ(ro[0] * d, f * ro[1] * d, f * ro[2] * d));
        pose.scale(sc[0], sc[1], sc[2]);
    }

    private static JsonObject readDisplay(Item item) {
        ResourceLocation id = standin.Loader.idOf(Registries.ITEM, item);
        try (Reader in = new InputStreamReader(ResourceManager.CLASSPATH.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(
                id.getNamespace(), "models/item/" + id.getPath() + ".json")).open())) {
            // Only this file's own display block is read; the game also inherits display entries
            // from the parent models the file names.
            JsonObject display = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("display");
            return display == null ? new JsonObject() : display;
        } catch (IOException e) {
            // A missing model file throws here, where the game falls back to its missing-model
            // placeholder.
            throw new UncheckedIOException(e);
        }
    }

    private static float[] vec(JsonObject t, String key, float none, float limit) {
        float[] v = {none, none, none};
        JsonArray a = t.getAsJsonArray(key);
        for (int i = 0; a != null && i < 3; i++) v[i] = Math.max(-limit, Math.min(limit, a.get(i).getAsFloat()));
        return v;
    }
}
