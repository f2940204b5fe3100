// Stand-in for Minecraft 1.21.1's LevelRenderer (not the real game).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.client.*;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;

/** Section visibility, entities and RenderLevelStageEvent stages; no terrain or sky is drawn. */
public class LevelRenderer {
    private final Minecraft minecraft;
    private final EntityRenderDispatcher entities;
    private final RenderBuffers renderBuffers;
    private ClientLevel level;
    private SectionRenderDispatcher sectionRenderDispatcher;
    public ViewArea viewArea;
    public SectionOcclusionGraph sectionOcclusionGraph = new SectionOcclusionGraph();
    public ObjectArrayList<SectionRenderDispatcher.RenderSection> visibleSections = new ObjectArrayList<>();
    public double prevCamX = Double.MIN_VALUE, prevCamY = Double.MIN_VALUE, prevCamZ = Double.MIN_VALUE;
    public double prevCamRotX = Double.MIN_VALUE, prevCamRotY = Double.MIN_VALUE;
    public PostChain transparencyChain;
    public double xTransparentOld, yTransparentOld, zTransparentOld;
    private Frustum cullingFrustum;
    private int ticks;

    public LevelRenderer(Minecraft minecraft, EntityRenderDispatcher entities, BlockEntityRenderDispatcher blockEntities, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.entities = entities;
        this.renderBuffers = renderBuffers;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        viewArea = null;
        sectionOcclusionGraph.waitAndReset(null);
        visibleSections.clear();
        prevCamX = Double.MIN_VALUE;
        if (level == null) return;
        sectionRenderDispatcher = new SectionRenderDispatcher(this);
        viewArea = new ViewArea(sectionRenderDispatcher, level, minecraft.options.getEffectiveRenderDistance(), this);
        sectionOcclusionGraph.waitAndReset(viewArea);
    }

    public void tick() { ticks++; }
    public SectionRenderDispatcher getSectionRenderDispatcher() { return sectionRenderDispatcher; }
    public Frustum getFrustum() { return cullingFrustum; }

    public void prepareCullFrustum(Vec3 cameraPosition, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        cullingFrustum = new Frustum(frustumMatrix, projectionMatrix);
        cullingFrustum.prepare(cameraPosition.x, cameraPosition.y, cameraPosition.z);
    }

    public void addRecentlyCompiledSection(SectionRenderDispatcher.RenderSection section) { sectionOcclusionGraph.onSectionCompiled(section); }
    public void onChunkLoaded(ChunkPos pos) { sectionOcclusionGraph.onChunkLoaded(pos); }
    public void needsUpdate() { sectionOcclusionGraph.invalidate(); }

    public void blockChanged(BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Marks only the block's own section and ignores flags; Minecraft marks every section
        // touched by the block and its neighbours, and flag 8 rebuilds them on the main thread.
        if (viewArea != null) viewArea.setDirty(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }

    public void renderLevel(DeltaTracker delta, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
                            LightTexture lightTexture, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        Vec3 cam = camera.getPosition();
        if (cullingFrustum == null) prepareCullFrustum(cam, frustumMatrix, projectionMatrix);
        Frustum frustum = cullingFrustum;
        if (viewArea != null) {
            sectionRenderDispatcher.setCamera(cam);
            if (cam.x != prevCamX || cam.y != prevCamY || cam.z != prevCamZ || camera.getXRot() != prevCamRotX || camera.getYRot() != prevCamRotY) {
                prevCamX = cam.x; prevCamY = cam.y; prevCamZ = cam.z; prevCamRotX = camera.getXRot(); prevCamRotY = camera.getYRot();
                viewArea.repositionCamera(cam.x, cam.z);
            }
            sectionOcclusionGraph.update(true, camera, frustum, visibleSections);
            // Every dirty visible section is rebuilt synchronously in the frame; Minecraft
            // compiles most on worker threads.
            for (SectionRenderDispatcher.RenderSection s : visibleSections) if (s.isDirty()) sectionRenderDispatcher.rebuildSectionSync(s);
        }
        if (cam.distanceToSqr(new Vec3(xTransparentOld, yTransparentOld, zTransparentOld)) > 1.0) { // translucency re-sort origin
            xTransparentOld = cam.x; yTransparentOld = cam.y; zTransparentOld = cam.z;
        }
        RenderSystem.getModelViewStack().pushMatrix().mul(frustumMatrix);
        RenderSystem.applyModelViewMatrix();
        try {
            // Minecraft also posts AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, AFTER_CUTOUT_BLOCKS and
            // AFTER_TRIPWIRE_BLOCKS, which this stub never sends.
            for (Stage stage : new Stage[] {Stage.AFTER_SKY, Stage.AFTER_SOLID_BLOCKS, null, Stage.AFTER_ENTITIES, Stage.AFTER_BLOCK_ENTITIES,
                    Stage.AFTER_TRANSLUCENT_BLOCKS, Stage.AFTER_PARTICLES, Stage.AFTER_WEATHER}) {
                if (stage == null) renderEntities(camera, frustum, delta.getGameTimeDeltaPartialTick(false));
                else post(stage, frustumMatrix, projectionMatrix, delta, camera, frustum);
            }
        } finally {
            RenderSystem.getModelViewStack().popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
        post(Stage.AFTER_LEVEL, frustumMatrix, projectionMatrix, delta, camera, frustum);
    }

    private void post(Stage stage, Matrix4f modelView, Matrix4f projection, DeltaTracker delta, Camera camera, Frustum frustum) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, new PoseStack(), modelView, projection, ticks, delta, camera, frustum));
    }

    private void renderEntities(Camera camera, Frustum frustum, float pt) {
        if (level == null) return;
        Vec3 c = camera.getPosition();
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        PoseStack pose = new PoseStack();
        for (Entity e : level.entitiesForRendering()) {
            EntityRenderer r = entities.getRenderer(e);
            if (r == null || (e == camera.getEntity() && !camera.isDetached()) || !r.shouldRender(e, frustum, c.x, c.y, c.z)) continue;
            pose.pushPose();
            pose.translate(e.xo + (e.getX() - e.xo) * pt - c.x, e.yo + (e.getY() - e.yo) * pt - c.y, e.zo + (e.getZ() - e.zo) * pt - c.z);
            // Calls the renderer directly at full brightness; Minecraft goes through
            // EntityRenderDispatcher.render, which uses the entity's packed light and adds shadows
            // and fire.
            r.render(e, e.getViewYRot(pt), pt, pose, buffers, LightTexture.FULL_BRIGHT);
            pose.popPose();
        }
        buffers.endBatch();
    }
}
