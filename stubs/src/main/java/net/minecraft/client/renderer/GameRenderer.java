// Stand-in for Minecraft 1.21.1's GameRenderer (not the real game).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.*;
import com.mojang.math.Axis;
import net.minecraft.client.*;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    private static ShaderInstance positionColorShader;
    private final Minecraft minecraft;
    private final ItemRenderer itemRenderer;
    private final RenderBuffers renderBuffers;
    public Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    private boolean panoramicMode;

    public GameRenderer(Minecraft minecraft, ItemRenderer itemRenderer, ResourceManager resources, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.itemRenderer = itemRenderer;
        this.renderBuffers = renderBuffers;
    }

    public static ShaderInstance getPositionColorShader() {
        if (positionColorShader == null) positionColorShader = new ShaderInstance("position_color", DefaultVertexFormat.POSITION_COLOR);
        return positionColorShader;
    }

    public Camera getMainCamera() { return mainCamera; }
    public LightTexture lightTexture() { return lightTexture; }
    public boolean isPanoramicMode() { return panoramicMode; }
    public void setPanoramicMode(boolean panoramicMode) { this.panoramicMode = panoramicMode; }

    public void tick() { minecraft.levelRenderer.tick(); }

    public void render(DeltaTracker delta, boolean renderLevel) { if (renderLevel && minecraft.level != null) renderLevel(delta); }

    public double getFov(Camera camera, float partialTick, boolean useFovSetting) {
        if (panoramicMode) return 90.0;
        // Minecraft also scales this by the player's FOV modifier and changes it underwater and on
        // death; this stub does neither.
        double fov = useFovSetting ? minecraft.options.fov().get() : 70.0;
        return NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(this, camera, partialTick, fov, useFovSetting)).getFOV();
    }

    public Matrix4f getProjectionMatrix(double fov) {
        float aspect = (float) minecraft.getWindow().getWidth() / Math.max(1, minecraft.getWindow().getHeight());
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05F, minecraft.options.getEffectiveRenderDistance() * 64.0F);
    }

    public void bobHurt(PoseStack pose, float partialTick) {
        if (minecraft.getCameraEntity() instanceof LivingEntity e && e.hurtDuration > 0 && e.hurtTime - partialTick >= 0) {
            float t = (e.hurtTime - partialTick) / e.hurtDuration;
            // Ignores the hurt direction, the death tilt and the damage tilt strength setting that
            // Minecraft's bobHurt applies.
            pose.mulPose(Axis.ZP.rotationDegrees((float) -Math.sin(t * t * t * t * Math.PI) * 14.0F));
        }
    }

    public void bobView(PoseStack pose, float partialTick) {
        if (!(minecraft.getCameraEntity() instanceof Player p)) return;
        double phase = -(p.walkDist + (p.walkDist - p.walkDistO) * partialTick) * Math.PI;
        float bob = p.oBob + (p.bob - p.oBob) * partialTick, s = (float) Math.sin(phase);
        pose.translate(s * bob * 0.5F, -Math.abs((float) Math.cos(phase) * bob), 0.0F);
        pose.mulPose(Axis.ZP.rotationDegrees(s * bob * 3.0F));
        pose.mulPose(Axis.XP.rotationDegrees(Math.abs((float) Math.cos(phase - 0.2) * bob) * 5.0F));
    }

    public void renderLevel(DeltaTracker delta) {
        Entity entity = minecraft.getCameraEntity() != null ? minecraft.getCameraEntity() : minecraft.player;
        if (minecraft.level == null || entity == null) return;
        float pt = minecraft.level.tickRateManager().isEntityFrozen(entity) ? 1.0F : delta.getGameTimeDeltaPartialTick(true);
        Camera camera = mainCamera;
        camera.setup(minecraft.level, entity, !minecraft.options.getCameraType().isFirstPerson(), minecraft.options.getCameraType().isMirrored(), pt);
        double fov = getFov(camera, pt, true);
        // Minecraft also adds the nausea and portal warp here, which this stub leaves out.
        Matrix4f projection = getProjectionMatrix(fov).mul(bobMatrix(pt));
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
        Matrix4f view = new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf()));
        minecraft.levelRenderer.prepareCullFrustum(camera.getPosition(), view, getProjectionMatrix(Math.max(fov, minecraft.options.fov().get())));
        minecraft.levelRenderer.renderLevel(delta, true, camera, this, lightTexture, view, projection);
        // Minecraft also skips the hand for spectators and sleepers and lets ItemInHandRenderer
        // draw arms, swing and equip animation; this stub only draws the two held items at fixed
        // offsets, full bright.
        if (!panoramicMode && !camera.isDetached() && !minecraft.options.hideGui && camera.getEntity() instanceof LivingEntity living) {
            RenderSystem.setProjectionMatrix(getProjectionMatrix(getFov(camera, pt, false)), VertexSorting.DISTANCE_TO_ORIGIN);
            PoseStack pose = new PoseStack();
            pose.last().pose().mul(bobMatrix(pt));
            MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
            lightTexture.turnOnLightLayer();
            boolean rightMain = living.getMainArm() == HumanoidArm.RIGHT;
            renderHandItem(living, InteractionHand.MAIN_HAND, rightMain, pose, buffers);
            renderHandItem(living, InteractionHand.OFF_HAND, !rightMain, pose, buffers);
            buffers.endBatch();
            lightTexture.turnOffLightLayer();
        }
    }

    private Matrix4f bobMatrix(float pt) {
        PoseStack bob = new PoseStack();
        bobHurt(bob, pt);
        if (minecraft.options.bobView().get()) bobView(bob, pt);
        return bob.last().pose();
    }

    private void renderHandItem(LivingEntity living, InteractionHand hand, boolean right, PoseStack pose, MultiBufferSource buffers) {
        pose.pushPose();
        pose.translate(right ? 0.56F : -0.56F, -0.52F, -0.72F);
        itemRenderer.renderStatic(living, living.getItemInHand(hand), right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, !right, pose, buffers, living.level(), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
    }
}
