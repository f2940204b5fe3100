/*
 * Draws the gun item as layered passes of one RalroNiaModel. Base, barrel and claw use the cutout
 * texture under world light. Core and indicator use the eyes type at full brightness, tinted with
 * the channel colour from ClientState. The tube is drawn translucent. In first person a recoil
 * value built from ClientState.firingTime tilts the gun and pushes the barrel group back. While
 * the local player appears in ClientState.GRABS, the recoil is held, renderClaw gets false for its
 * last flag, and lightning prongs are added. The model is baked on resource reload, or on first
 * render if no reload has reached this instance.
 */
package com.ralronia.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralronia.RalroNia;
import com.ralronia.client.ClientState;
import com.ralronia.client.model.RalroNiaModel;
import com.ralronia.item.GunData;
import com.ralronia.registry.ModRegistry;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Draws the gun in the hand, in the world and in item frames. The glowing parts
 * take the colour of the gun's current channel.
 */
public class RalroNiaItemRenderer extends BlockEntityWithoutLevelRenderer {
    public static final ResourceLocation TEXTURE = RalroNia.id("textures/model/pg.png");
    public static final ResourceLocation TEXTURE_GLOW = RalroNia.id("textures/model/pg_glow.png");

    private final EntityModelSet models;
    /**
     * Null until the first reload or render bakes it.
     */
    private RalroNiaModel model;

    public RalroNiaItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) {
        super(dispatcher, models);
        this.models = models;
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        this.model = new RalroNiaModel(models.bakeLayer(RalroNiaModel.LAYER));
    }

    /**
     * Three prongs of jittered segments running to the focus centre, drawn through
     * the lightning render type. Seeded by the player's tick count so the jitter
     * changes once per tick.
     */
    private static void renderGrabLightning(PoseStack pose, MultiBufferSource buffers, int ticks) {
        VertexConsumer vc = buffers.getBuffer(RenderType.lightning());
        // Each call builds a new Random from the tick, so every frame in that tick draws the same
        // joints.
        Random rand = new Random(ticks * 3000L);
        Matrix4f m = pose.last().pose();
        final float startX = 1.4375f;
        final float startY = 0.96875f;
        for (int prong = 0; prong < 3; prong++) {
            // Prongs sit at 0, 135 and -135 degrees around x, on a 6.5/16 radius. Prong 0 ends at
            // y 0.5625, z 0; the other two end at y about 1.256, z about +0.287 and -0.287.
            double ang = Math.toRadians(prong == 0 ? 0 : prong == 1 ? 135 : -135);
            float endY = startY - (float) Math.cos(ang) * 6.5f / 16f;
            float endZ = (float) Math.sin(ang) * 6.5f / 16f;
            int segs = 5;
            // Each prong starts from its end point at x 1.125 and walks five segments to the
            // shared point (1.4375, 0.96875, 0), where all three meet.
            float px = 1.125f, py = endY, pz = endZ;
            for (int i = 1; i <= segs; i++) {
                float t = i / (float) segs;
                float nx = 1.125f + (startX - 1.125f) * t;
                float ny = endY + (startY - endY) * t;
                float nz = endZ * (1f - t);
                // Only the inner four joints are jittered, by up to ±0.06 in y and z. The last
                // joint stays exact so the prongs meet.
                if (i < segs) {
                    ny += (rand.nextFloat() - 0.5f) * 0.12f;
                    nz += (rand.nextFloat() - 0.5f) * 0.12f;
                }
                float w = 0.012f;
                bolt(vc, m, px, py, pz, nx, ny, nz, w);
                px = nx; py = ny; pz = nz;
            }
        }
    }

    /** Two crossed quads along one segment. */
    private static void bolt(VertexConsumer vc, Matrix4f m,
                             float x0, float y0, float z0, float x1, float y1, float z1, float w) {
        int r = 217, g = 244, b = 255, a = 200; // blue-white
        // The first quad spans the segment widened in y, the second widened in z. Each quad's
        // vertices run start-low, end-low, end-high, start-high.
        vc.addVertex(m, x0, y0 - w, z0).setColor(r, g, b, a); vc.addVertex(m, x1, y1 - w, z1).setColor(r, g, b, a);
        vc.addVertex(m, x1, y1 + w, z1).setColor(r, g, b, a); vc.addVertex(m, x0, y0 + w, z0).setColor(r, g, b, a);
        vc.addVertex(m, x0, y0, z0 - w).setColor(r, g, b, a); vc.addVertex(m, x1, y1, z1 - w).setColor(r, g, b, a);
        vc.addVertex(m, x1, y1, z1 + w).setColor(r, g, b, a); vc.addVertex(m, x0, y0, z0 + w).setColor(r, g, b, a);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffers,
                             int light, int overlay) {
        // Covers a render that happens before any reload has reached this renderer.
        if (model == null)
            this.model = new RalroNiaModel(models.bakeLayer(RalroNiaModel.LAYER));

        Minecraft mc = Minecraft.getInstance();
        float pt = mc.getTimer().getGameTimeDeltaPartialTick(false);
        boolean firstPerson = ctx.firstPerson();
        boolean leftHand = ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        // Only first-person views count as grabbing, so third-person and world views never show
        // the lightning or the held recoil.
        boolean grabbing = firstPerson && mc.player != null && ClientState.GRABS.containsKey(mc.player.getId());

        int colour = 0;
        GunData data = stack.get(ModRegistry.GUN_DATA.get());
        if (data != null && mc.player != null) {
            ClientState.Indicator ind = ClientState.indicator(data.uuid(), data.channelName());
            // colourA is used when lastFired is set, otherwise colourB. A value of -1 becomes 0,
            // which the opaque alpha below turns into solid black.
            int c = data.lastFired() ? ind.colourA : ind.colourB;
            colour = c == -1 ? 0 : c;
        }
        int glowColour = 0xFF000000 | colour;

        pose.pushPose();
        // The origin moves to the centre of the item's unit cube and x and y are flipped, so every
        // later translate works in this flipped space.
        pose.translate(0.5f, 0.5f, 0.5f);
        pose.scale(-1f, -1f, 1f);

        float recoil = 0f;

        if (firstPerson) {
            // With firingTime 4 and pt 0, prog is 0.5^0.8, about 0.574, and recoil is about 0.97.
            // The sine peaks at prog 0.5 and falls back to 0 at prog 1.
            float prog = Mth.clamp((float) Math.pow((ClientState.firingTime + pt) / 8f, 0.8f), 0f, 1f);
            // Stopping prog at 0.5, the sine's peak, holds recoil at 1 once reached.
            if (grabbing) prog = Math.min(prog, 0.5f); // cap the kick while carrying
            recoil = Mth.sin(prog * (float) Math.PI);

            float nudge = Mth.lerp(pt, ClientState.prevHandNudge, ClientState.handNudge);
            // The nudge is interpolated between ticks and moves 0.004 per unit.
            pose.translate(0f, nudge * 0.004f, 0f);

            // At full recoil a grabbing gun also slides 0.2 along x.
            if (grabbing) pose.translate(-0.2f * recoil, 0f, 0f);
            // The left hand gets mirrored yaw.
            pose.mulPose(Axis.YP.rotationDegrees(-5f * (leftHand ? -recoil : recoil))); // yaw
            // At recoil 1 the gun yaws 5 degrees and rolls 10 degrees.
            pose.mulPose(Axis.ZP.rotationDegrees(-10f * recoil));                       // roll
        }

        VertexConsumer base = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // The base is drawn outside the barrel group, so it takes the tilt but not the kick-back.
        model.renderBase(pose, base, light, OverlayTexture.NO_OVERLAY);

        pose.pushPose();
        // At recoil 1 the barrel group shifts 0.6 along x and 0.1 along y.
        if (firstPerson) pose.translate(-0.6f * recoil, -0.1f * recoil, 0f); // barrel kicks back
        model.renderBarrel(pose, base, light, OverlayTexture.NO_OVERLAY);
        model.renderClaw(pose, base, light, OverlayTexture.NO_OVERLAY, recoil, !grabbing);

        VertexConsumer glow = buffers.getBuffer(RenderType.eyes(TEXTURE_GLOW));
        // Full brightness keeps the glowing parts at the same brightness in the dark.
        model.renderCore(pose, glow, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, glowColour);
        pose.popPose(); // barrel

        // The indicator is drawn after the pop, so it stays with the body and not the barrel.
        model.renderIndicator(pose, glow, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, glowColour);

        // The lightning uses the tilted pose but not the barrel's kick.
        if (grabbing && mc.player != null) renderGrabLightning(pose, buffers, mc.player.tickCount);

        VertexConsumer tube = buffers.getBuffer(RenderType.entityTranslucent(TEXTURE_GLOW));
        // The tube is tinted white, so its colour and alpha come from the glow texture, lit by
        // world light.
        model.renderTube(pose, tube, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

        pose.popPose();
    }
}
