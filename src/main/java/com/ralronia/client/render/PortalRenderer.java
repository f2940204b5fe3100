/*
 * Draws every portal in the client cache once per frame, from a single level render stage chosen
 * by whether drawing happens after shaders. onRenderLevelStage sets up matrices when needed and
 * calls drawPortals. drawPortals filters portals by facing side, ownership and frustum, then hands
 * each one to drawHole, drawMembrane, drawRim or drawOutline; the last three build their geometry
 * through quad. Each drawing method sets the blend, depth and cull state it needs, and drawPortals
 * resets that state after the loop. Layers sit at small offsets along the normal (0.009 hole and
 * membrane, 0.01 rim, 0.011 second fancy pass, 0.0125 outline), so they stack in a fixed order.
 */
package com.ralronia.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.ralronia.RalroNia;
import com.ralronia.client.ClientPortalCache;
import com.ralronia.config.RalroNiaConfig;
import com.ralronia.item.GunData;
import com.ralronia.item.RalroNiaItem;
import com.ralronia.portal.PortalGeometry;
import com.ralronia.portal.PortalPlacement;
import com.ralronia.registry.ModRegistry;

import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * Draws portal holes, membranes and rims, and the outlines of the held gun's portals.
 * <p>
 * Geometry is built relative to the camera position.
 */
public final class PortalRenderer {

    /**
     * Rim texture for a linked portal in non-fancy mode; TEX_CLOSE serves unlinked rims and the
     * membrane.
     */
    private static final ResourceLocation TEX_OPEN = RalroNia.id("textures/block/portalopen.png");
    private static final ResourceLocation TEX_CLOSE = RalroNia.id("textures/block/portalclose.png");
    /**
     * Outline textures for the back-side outline of the held gun's portals, the fancy one picked
     * when fancy rendering is active.
     */
    private static final ResourceLocation TEX_OUTLINE = RalroNia.id("textures/block/portaloutline.png");
    private static final ResourceLocation TEX_OUTLINE_FANCY = RalroNia.id("textures/block/portaloutlinefancy.png");

    /**
     * Receives every render stage but acts on only one, so portals are drawn once per frame. It
     * needs a loaded level and player because drawPortals reads the player's held gun.
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // When drawing after shaders, draw after the whole level; otherwise after block entities.
        boolean afterShaders = PortalViewRenderer.drawAfterShaders();
        if (event.getStage() != (afterShaders
                ? RenderLevelStageEvent.Stage.AFTER_LEVEL
                : RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        if (afterShaders) {
            // Apply the level's model-view and projection and bind the main render
            // target, restoring the previous matrices afterwards.
            Matrix4fStack mvStack = RenderSystem.getModelViewStack();
            // A copy is kept so the earlier projection and vertex sorting can be put back in the
            // finally block.
            Matrix4f savedProj = new Matrix4f(RenderSystem.getProjectionMatrix());
            VertexSorting savedSorting = RenderSystem.getVertexSorting();
            mvStack.pushMatrix();
            mvStack.mul(event.getModelViewMatrix());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(event.getProjectionMatrix(),
                    VertexSorting.DISTANCE_TO_ORIGIN);
            mc.getMainRenderTarget().bindWrite(false);
            // The finally block pops and reapplies the matrices even if drawing throws, so later
            // rendering does not inherit the level transform.
            try {
                drawPortals(event, mc);
            } finally {
                mvStack.popMatrix();
                RenderSystem.applyModelViewMatrix();
                RenderSystem.setProjectionMatrix(savedProj, savedSorting);
            }
        } else {
            drawPortals(event, mc);
        }
    }

    private static void drawPortals(RenderLevelStageEvent event, Minecraft mc) {
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        // Fancy rims need both the config option and a loaded fancy shader; without the shader,
        // rims fall back to the plain textured quad.
        boolean fancy = RalroNiaConfig.FANCY_PORTALS.get() && PortalShaders.fancy != null;
        boolean fancyGraphics = mc.options.graphicsMode().get() != GraphicsStatus.FAST;

        // held is null when the held stack has no gun data, and then no portal counts as own.
        GunData held = RalroNiaItem.getHeldGun(mc.player).get(ModRegistry.GUN_DATA.get());
        boolean inView = PortalViewRenderer.isRenderingView();
        PortalPlacement exit = PortalViewRenderer.currentExitPortal();

        for (PortalPlacement p : ClientPortalCache.all()) {
            // Skip the exit portal while rendering its view.
            if (inView && p == exit) {
                continue;
            }
            PortalGeometry g = p.geometry;
            AABB box = g.flatPlane().inflate(0.5);
            // A positive signed distance puts the camera on the portal's front side.
            boolean front = g.distanceToPlane(cam) > 0;
            // A portal counts as own only outside a view render, with the GUI shown, when both the
            // uuid and the channel name match the held gun. Own portals are kept even from behind
            // and skip the frustum test.
            boolean own = !inView && held != null && !mc.options.hideGui
                    && held.uuid().equals(p.info.uuid)
                    && held.channelName().equals(p.info.channelName);
            if (!front && !own) {
                continue;
            }
            if (!own && event.getFrustum() != null && !event.getFrustum().isVisible(box)) {
                continue;
            }

            // Opening animation: starts after one tick, then grows over five ticks.
            float open = Mth.clamp((p.time - 1 + pt) / 5.0F, 0.0F, 1.0F);

            if (front) {
                // A linked portal shows its view, or a membrane when no view texture is
                // available; the coloured rim always frames it.
                boolean seeThrough = p.hasPair() && PortalViewRenderer.textureFor(p) >= 0;
                if (seeThrough) {
                    drawHole(p, cam, open);
                } else if (p.hasPair()) {
                    drawMembrane(p, cam, open);
                }
                // hasPair is passed as the rim's seeThrough flag, so a linked portal shown as a
                // membrane still gets the open-rim texture and the CloseAlpha fade.
                drawRim(p, cam, open, pt, fancy, fancyGraphics, p.hasPair());
            } else if (own) {
                drawOutline(p, cam, open, fancy);
            }
        }

        // Restore the default render state.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /** Fills the portal's ellipse with its view texture, or with the fog colour when none is available. */
    private static void drawHole(PortalPlacement p, Vec3 cam, float open) {
        PortalGeometry g = p.geometry;
        // The centre is nudged 0.009 along the normal, and each radius is 95% of the half-size
        // scaled by open. For example, width 1 at full open gives a horizontal radius of 0.475.
        Vec3 c = g.planeCenter().add(g.normal().scale(0.009)).subtract(cam);
        Vec3 r = g.right().scale(0.5 * g.width() * 0.95 * open);
        Vec3 u = g.up().scale(0.5 * g.height() * 0.95 * open);

        BufferBuilder bb;
        int viewTex = PortalViewRenderer.textureFor(p);
        // The view shader needs both a texture index and a loaded shader; otherwise the ellipse is
        // filled with the current fog colour.
        if (viewTex >= 0 && PortalShaders.view != null) {
            RenderSystem.setShader(() -> PortalShaders.view);
            RenderSystem.setShaderTexture(0, viewTex);
            var minecraft = Minecraft.getInstance();
            PortalShaders.view.safeGetUniform("ScreenSize").set(
                    minecraft.getWindow().getWidth(),
                    minecraft.getWindow().getHeight());
            bb = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN,
                    DefaultVertexFormat.POSITION);
            bb.addVertex((float) c.x, (float) c.y, (float) c.z); // hub at the plane
            final Consumer<Vec3> vertex = (Vec3 v) -> bb.addVertex((float) v.x, (float) v.y, (float) v.z);
            // The angle runs down from 2π to 0, so 50 segments give 51 rim vertices. The first and
            // last fall on the same point and close the fan.
            int n = 50;
            for (int i = n; i >= 0; i--) {
                double a = 2 * Math.PI * (i / (double) n);
                vertex.accept(c.add(r.scale(Math.cos(a))).add(u.scale(Math.sin(a))));
            }
        } else {
            float[] fog = RenderSystem.getShaderFogColor();
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            bb = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN,
                    DefaultVertexFormat.POSITION_COLOR);
            bb.addVertex((float) c.x, (float) c.y, (float) c.z).setColor(fog[0], fog[1], fog[2], 1);
            final Consumer<Vec3> vertex = (Vec3 v) -> bb.addVertex((float) v.x, (float) v.y, (float) v.z).setColor(fog[0], fog[1], fog[2], 1);
            int n = 50;
            for (int i = n; i >= 0; i--) {
                double a = 2 * Math.PI * (i / (double) n);
                vertex.accept(c.add(r.scale(Math.cos(a))).add(u.scale(Math.sin(a))));
            }
        }
        // The hole is opaque and writes depth, so the translucent rim drawn later is depth-tested
        // against it. Culling is off so the fan shows whatever its winding.
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableCull();
        BufferUploader.drawWithShader(bb.buildOrThrow());
        RenderSystem.enableCull();
    }

    /** Linked portal without a view texture: a darkened membrane across the mouth. */
    private static void drawMembrane(PortalPlacement p, Vec3 cam, float open) {
        PortalGeometry g = p.geometry;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.setShader(() -> PortalShaders.tex);
        RenderSystem.setShaderTexture(0, TEX_CLOSE);
        // Each RGB channel is scaled to 45% and truncated. For example, 0x3399FF gives channels
        // 22, 68 and 114. The top byte ends up zero, so dark never equals -1, and quad always
        // takes its tinted path.
        int c = p.info.colour;
        int dark = ((int) (((c >> 16) & 0xFF) * 0.45f) << 16)
                | ((int) (((c >> 8) & 0xFF) * 0.45f) << 8)
                | (int) ((c & 0xFF) * 0.45f);
        // multiply is false, so both edges get the same darkened colour; the 0.97 scale makes it
        // slightly larger than the hole's 0.95.
        quad(g, cam, 0.009, g.width() * open * 0.97, g.height() * open * 0.97, dark, false);
    }

    /**
     * The coloured rim. Fancy mode draws it with the fancy shader, twice on fancy
     * graphics; otherwise it is one textured quad.
     */
    private static void drawRim(PortalPlacement p, Vec3 cam, float open, float pt,
                                boolean fancy, boolean fancyGraphics, boolean seeThrough) {
        PortalGeometry g = p.geometry;
        int colour = p.info.colour;
        // Channels are converted to 0 to 1 floats for the fancy shader's PortalColor uniform.
        float cr = ((colour >> 16) & 0xFF) / 255f;
        float cg = ((colour >> 8) & 0xFF) / 255f;
        float cb = (colour & 0xFF) / 255f;

        RenderSystem.enableBlend();
        // Colour is alpha-blended, while the destination alpha is replaced by the source alpha.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        // Depth writes are off so the rim's translucent layers do not hide each other; the depth
        // test stays on so blocks still hide the rim.
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();

        if (fancy) {
            // Ticks are divided by 20, plus a per-portal phase from the sum of the centre
            // coordinates and the face index, then wrapped at 3600 to stay bounded. For example,
            // time 40, pt 0, centre (10.5, 64, -3.5) and face 2 give (40 + 71 + 2) / 20 = 5.65.
            float time = ((p.time + pt
                    + (float) (g.center().x + g.center().y + g.center().z)
                    + g.faceOn().get3DDataValue()) / 20.0F) % 3600.0F;
            // For a linked portal, the alpha falls from 1 to 0 as pairTime + pt goes from 0 to 5;
            // an unlinked portal keeps 1.
            float closeAlpha = seeThrough
                    ? Mth.clamp(1.0F - (p.pairTime + pt) / 5.0F, 0.0F, 1.0F) : 1.0F;
            // Two passes on fancy or fabulous graphics, one on fast; the Pass uniform tells the
            // shader which pass it is drawing.
            for (int pass = 0; pass < (fancyGraphics ? 2 : 1); pass++) {
                PortalShaders.fancy.safeGetUniform("PortalColor").set(cr, cg, cb);
                PortalShaders.fancy.safeGetUniform("Time").set(time);
                PortalShaders.fancy.safeGetUniform("CloseAlpha").set(closeAlpha);
                PortalShaders.fancy.safeGetUniform("Pass").set(pass);
                RenderSystem.setShader(() -> PortalShaders.fancy);
                if (pass == 1) {
                    // The second pass is drawn double-sided.
                    RenderSystem.disableCull();
                }
                // The quad is 2.45 times the portal size, and colour -1 selects the untinted
                // POSITION_TEX path that matches the fancy shader's format. The offset steps from
                // 0.01 to 0.011 on the second pass.
                quad(g, cam, 0.01 + pass * 0.001, 2.45 * g.width() * open, 2.45 * g.height() * open, -1, false);
                // Culling is re-enabled after every pass so the second pass's double-sided state
                // does not leak.
                RenderSystem.enableCull();
            }
        } else {
            RenderSystem.setShader(() -> PortalShaders.tex);
            RenderSystem.setShaderTexture(0, seeThrough ? TEX_OPEN : TEX_CLOSE);
            // The quad is tinted with the portal colour, and the bottom edge is brightened by 1.6.
            quad(g, cam, 0.01, g.width() * open, g.height() * open, colour, true);
        }
    }

    /** Outline of a held gun's portal seen from behind, drawn through blocks. */
    private static void drawOutline(PortalPlacement p, Vec3 cam, float open, boolean fancy) {
        PortalGeometry g = p.geometry;
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        RenderSystem.depthMask(false);
        // With depth testing off, the outline shows through blocks; with culling off, it shows
        // from behind the portal.
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(() -> PortalShaders.tex);
        RenderSystem.setShaderTexture(0, fancy ? TEX_OUTLINE_FANCY : TEX_OUTLINE);
        int colour = p.info.colour;
        // Slightly in front of the rim's offset.
        quad(g, cam, 0.0125, g.width() * open, g.height() * open, colour, true);
        // Depth test and culling are restored here; blend and depth mask are left for drawPortals
        // to reset.
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
    }

    /**
     * A textured quad. A {@code colour} of -1 draws the texture alone; otherwise the quad
     * is tinted with vertex colours, the bottom edge brightened when {@code multiply} is set.
     */
    private static void quad(PortalGeometry g, Vec3 cam, double offset, double w, double h,
                             int colour, boolean multiply) {
        // Corners are the offset centre plus or minus half of w along right and half of h along
        // up, in camera-relative coordinates.
        Vec3 c = g.planeCenter().add(g.normal().scale(offset)).subtract(cam);
        Vec3 r = g.right().scale(w / 2);
        Vec3 u = g.up().scale(h / 2);
        Vec3 bl = c.subtract(r).subtract(u);
        Vec3 br = c.add(r).subtract(u);
        Vec3 tr = c.add(r).add(u);
        Vec3 tl = c.subtract(r).add(u);

        if (colour == -1) {
            BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_TEX);
            // This path maps v = 0 to the bottom edge, while the tinted path below maps v = 1
            // there, so the two paths show the texture flipped vertically relative to each other.
            bb.addVertex((float) bl.x, (float) bl.y, (float) bl.z).setUv(0, 0);
            bb.addVertex((float) br.x, (float) br.y, (float) br.z).setUv(1, 0);
            bb.addVertex((float) tr.x, (float) tr.y, (float) tr.z).setUv(1, 1);
            bb.addVertex((float) tl.x, (float) tl.y, (float) tl.z).setUv(0, 1);
            BufferUploader.drawWithShader(bb.buildOrThrow());
            return;
        }

        float cr = ((colour >> 16) & 0xFF) / 255f;
        float cg = ((colour >> 8) & 0xFF) / 255f;
        float cb = (colour & 0xFF) / 255f;
        // Example: a red channel of 0.8 times 1.6 gives 1.28, clamped to 1.0, and 0.2 becomes
        // 0.32. With multiply off, k is 1 and all four corners share one colour.
        float k = multiply ? 1.6F : 1.0F;
        float edgeR = Math.min(1.0F, cr * k);
        float edgeG = Math.min(1.0F, cg * k);
        float edgeB = Math.min(1.0F, cb * k);
        // Bottom edge uses the brightened colour.
        BufferBuilder bb = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR);
        bb.addVertex((float) bl.x, (float) bl.y, (float) bl.z).setUv(0, 1)
                .setColor(edgeR, edgeG, edgeB, 1);
        bb.addVertex((float) br.x, (float) br.y, (float) br.z).setUv(1, 1)
                .setColor(edgeR, edgeG, edgeB, 1);
        bb.addVertex((float) tr.x, (float) tr.y, (float) tr.z).setUv(1, 0)
                .setColor(cr, cg, cb, 1);
        bb.addVertex((float) tl.x, (float) tl.y, (float) tl.z).setUv(0, 0)
                .setColor(cr, cg, cb, 1);
        BufferUploader.drawWithShader(bb.buildOrThrow());
    }

    private PortalRenderer() {}
}
