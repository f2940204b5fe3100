package com.ralronia.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.ralronia.RalroNia;
import com.ralronia.client.ClientPortalCache;
import com.ralronia.client.compat.DistantHorizonsState;
import com.ralronia.client.compat.IrisCompat;
import com.ralronia.client.compat.SodiumCompat;
import com.ralronia.config.RalroNiaConfig;
import com.ralronia.portal.PortalGeometry;
import com.ralronia.portal.PortalPlacement;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.SectionOcclusionGraph;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Renders the <b>other-side views</b> of portals: for each paired portal in front of the
 * camera it renders the world from a camera carried through to the exit portal, into an
 * offscreen target.
 *
 * <ol>
 *   <li>Each {@link View} owns a private occlusion graph and visible-section list, swapped
 *       into the {@link LevelRenderer} while the view renders, so views don't disturb the
 *       main renderer's visibility state. They are kept current via the
 *       {@link #forwardSectionCompiled} / {@link #forwardChunkLoaded} hooks.
 *   <li>{@code prepareCullFrustum} is called before {@code renderLevel} so the view is
 *       culled from the view camera.
 *   <li>The projection's near plane is replaced by the exit portal's plane (oblique clip),
 *       so nothing between the view camera and the exit is drawn.
 * </ol>
 *
 * Only the nearest visible portals within {@link #MAX_DISTANCE}, up to {@link #MAX_VIEWS},
 * get a view each frame.
 */
public final class PortalViewRenderer {

    /**
     * Per-portal render state, kept across frames: the offscreen target, a private occlusion
     * graph and visible-section list, and the view camera's own previous-camera history.
     */
    private static final class View {
        RenderTarget target;
        SectionOcclusionGraph graph = new SectionOcclusionGraph();
        ObjectArrayList<SectionRenderDispatcher.RenderSection> visible = new ObjectArrayList<>(4096);
        ViewArea viewArea; // null until pointed at the live view area
        /**
         * The view camera's own {@code prevCam*} history: LevelRenderer keeps a single set for
         * the main camera, but every view is a different camera.
         */
        double prevCamX = Double.MIN_VALUE, prevCamY = Double.MIN_VALUE, prevCamZ = Double.MIN_VALUE;
        /**
         * Double.MIN_VALUE serves as a start value that no real camera position or angle will
         * equal.
         */
        double prevCamRotX = Double.MIN_VALUE, prevCamRotY = Double.MIN_VALUE;
        /** Frame on which {@link #target} last received a full view; see {@link #textureFor}. */
        int frameRendered = -1;
        /** Frames since this view's private graph was last invalidated. */
        int framesSinceReset;
    }

    /** One view per portal, keyed by identity; views of portals that are gone are dropped each frame. */
    private static final Map<PortalPlacement, View> VIEWS = new IdentityHashMap<>();

    /** The main camera, set up for this frame in {@link #onFrameStart}; views are placed relative to it. */
    private static Camera mainCamera;
    /** Separate camera used to render views, never the frame's own camera object. */
    private static final PortalCamera PORTAL_CAMERA = new PortalCamera();

    /** Camera whose position and rotation can be set directly. */
    private static final class PortalCamera extends Camera {
        void place(BlockGetter level, Entity entity, Vec3 pos, float yRot, float xRot, float roll, float pt) {
            this.setup(level, entity, true, false, pt);
            this.setRotation(yRot, xRot, roll);
            this.setPosition(pos);
        }
    }
    private static boolean rendering;
    /** When set, the next rendered view is saved to this file and its camera data is logged. */
    public static File dumpNextView;
    /** Set once rendering a view has thrown; views then stay off for the rest of the session. */
    private static boolean failed;
    private static String failReason = "";
    private static int frame;

    /** The exit portal of the view currently being rendered; {@code null} between views. */
    private static PortalPlacement currentExit;
    /** Main graph parked during a view render, for late chunk forwarding. */
    private static SectionOcclusionGraph mainGraphDuringView;
    private static Boolean incompatibleRenderer;
    private static String incompatibleModName;
    private static boolean notifiedPlayer;
    /** True once we've told the player shader packs are pausing portal views this session. */
    private static boolean notifiedShaders;
    /** Whether views render through the shader pipeline this frame. */
    private static boolean irisMode;

    /**
     * Whether a mod that replaces how the world is drawn is loaded. See-through portals are
     * disabled then.
     */
    public static boolean hasIncompatibleRenderer() {
        // The check runs once per session. Only the first loaded id names the mod in the chat
        // notice, but every match is logged.
        if (incompatibleRenderer == null) {
            incompatibleRenderer = false;
            // These mods replace or bypass LevelRenderer, which the view setup drives directly.
            for (String id : new String[] {"oculus", "embeddium", "rubidium", "nvidium", "vulkanmod", "voxy"}) {
                if (ModList.get().isLoaded(id)) {
                    if (incompatibleModName == null) {
                        incompatibleModName = ModList.get().getModContainerById(id)
                                .map(c -> c.getModInfo().getDisplayName()).orElse(id);
                    }
                    RalroNia.LOGGER.warn("See-through portals are disabled because '{}' is installed (it replaces how the world is drawn).", id);
                    incompatibleRenderer = true;
                }
            }
        }
        return incompatibleRenderer;
    }

    // --- visibility forwarding: keep views' private occlusion graphs current ---
    /**
     * Called wherever the main occlusion graph is notified, so every view graph (and the
     * main graph while a view has it swapped out) receives the same notifications.
     */
    public static void forwardSectionCompiled(SectionOcclusionGraph current, SectionRenderDispatcher.RenderSection section) {
        // During a view render the main graph is parked, so forward to it too.
        if (mainGraphDuringView != null && mainGraphDuringView != current) mainGraphDuringView.onSectionCompiled(section);
        // The graph that raised the notification is skipped so it isn't told twice. Views with a
        // null viewArea have never been reset and are left alone.
        for (View v : VIEWS.values()) if (v.graph != current && v.viewArea != null)
            v.graph.onSectionCompiled(section);
    }

    public static void forwardChunkLoaded(SectionOcclusionGraph current, ChunkPos pos) {
        if (mainGraphDuringView != null && mainGraphDuringView != current) mainGraphDuringView.onChunkLoaded(pos);
        for (View v : VIEWS.values()) if (v.graph != current && v.viewArea != null)
            v.graph.onChunkLoaded(pos);
    }

    /** Invalidates the occlusion graph of every view. */
    public static void invalidateViews() {
        for (View v : VIEWS.values()) if (v.viewArea != null) v.graph.invalidate();
    }

    /** True while a portal view is being rendered. */
    public static boolean isRenderingView() {
        return rendering;
    }

    /** The exit portal of the view currently being rendered, or {@code null} outside views. */
    public static PortalPlacement currentExitPortal() {
        return currentExit;
    }

    /**
     * The colour texture holding {@code p}'s other-side view, or {@code -1} while a view is
     * being rendered or when no view was rendered for {@code p} this frame.
     */
    public static int textureFor(PortalPlacement p) {
        // No texture is handed out while a view renders, so a portal drawn inside a view never
        // samples a target that may be mid-write.
        if (rendering) return -1;
        View v = VIEWS.get(p);
        return v != null && v.frameRendered == frame && v.target != null
                ? v.target.getColorTextureId() : -1;
    }

    /**
     * Called at the start of each frame. Sends one-time chat notices about why views are off,
     * then renders the views of the nearest visible paired portals into their targets.
     */
    public static void onFrameStart(DeltaTracker delta) {
        // textureFor compares frameRendered with this counter for equality, so a view counts as
        // current only on the frame it was drawn.
        frame++;
        Minecraft mc = Minecraft.getInstance();
        boolean shaders = IrisCompat.shaderPackInUse();
        // Under a shader pack, views render through the shader pipeline, if enabled and supported.
        irisMode = shaders && RalroNiaConfig.SEE_THROUGH_WITH_SHADERS.get()
                && IrisCompat.shaderPortalsSupported();
        // Off when a world-replacing renderer is loaded, or when shaders are on and views can't run under them.
        boolean enabled = RalroNiaConfig.SEE_THROUGH_PORTALS.get() && !hasIncompatibleRenderer()
                && (!shaders || irisMode);

        // First shader frame with see-through configured and a portal placed: say so, once.
        if (!notifiedShaders && shaders && !irisMode && mc.player != null
                && RalroNiaConfig.SEE_THROUGH_PORTALS.get() && !ClientPortalCache.all().isEmpty()) {
            notifiedShaders = true;
            String why = !RalroNiaConfig.SEE_THROUGH_WITH_SHADERS.get()
                    ? "seeThroughWithShaders is off in the Portal Gun client config"
                    : "this Iris version isn't supported (" + IrisCompat.unsupportedReason() + ")";
            mc.player.displayClientMessage(Component.literal(
                    "[Portal Gun] See-through portals pause while the shader pack is on: " + why
                            + ". Turn shaders off (Iris's toggle key, K by default) and portals show the other side again.")
                    .withStyle(ChatFormatting.GOLD), false);
        }
        // One chat notice per session: why the "see the other side" effect isn't drawing.
        if (!notifiedPlayer && mc.player != null && RalroNiaConfig.SEE_THROUGH_PORTALS.get()
                && (hasIncompatibleRenderer() || failed) && !ClientPortalCache.all().isEmpty()) {
            notifiedPlayer = true;
            mc.player.displayClientMessage(Component.literal(failed
                            ? "[Portal Gun] See-through portals were turned off for this session because drawing the portal view failed: " + failReason
                            : "[Portal Gun] See-through portals are off because " + incompatibleModName
                                    + " is installed (it replaces how the world is drawn).").withStyle(ChatFormatting.GOLD), false);
        }
        // rendering being set means this call came from inside a view render; returning here
        // prevents nested views.
        if (failed || rendering || mc.level == null || mc.player == null || !enabled
                || mc.levelRenderer.viewArea == null) {
            // Views are freed only when the level is gone or views are disabled. After a failure
            // they stay allocated, but textureFor returns -1 because frameRendered is stale.
            if (!VIEWS.isEmpty() && (mc.level == null || !enabled)) clear();
            return;
        }

        // Set up the main camera for this frame now, so the views can be placed relative to it.
        Entity camEntity = mc.getCameraEntity() == null ? mc.player : mc.getCameraEntity();
        // A frozen entity isn't interpolated, so the full-tick position is used.
        float pt = mc.level.tickRateManager().isEntityFrozen(camEntity) ? 1.0F
                : delta.getGameTimeDeltaPartialTick(true);
        mainCamera = mc.gameRenderer.getMainCamera();
        mainCamera.setup(mc.level, camEntity, !mc.options.getCameraType().isFirstPerson(),
                mc.options.getCameraType().isMirrored(), pt);
        Vec3 cam = mainCamera.getPosition();
        Frustum lastFrustum = mc.levelRenderer.getFrustum();

        // Portals in front of the player, within range and in last frame's frustum, nearest first.
        List<PortalPlacement> candidates = new ArrayList<>();
        for (PortalPlacement p : ClientPortalCache.all()) {
            if (!p.hasPair()) continue; // nothing to look through to
            PortalGeometry g = p.geometry;
            double d = g.distanceToPlane(cam);
            // d <= 0 means the camera is level with or behind the entry plane, where the portal
            // face can't be seen.
            if (d <= 0 || g.planeCenter().distanceTo(cam) > MAX_DISTANCE) continue;
            // The plane has no thickness, so it is inflated by a block to keep the frustum test
            // from missing it at the edges.
            if (lastFrustum != null && !lastFrustum.isVisible(g.flatPlane().inflate(1.0))) continue;
            // The exit must be in a loaded chunk.
            Vec3 exit = p.pairGeometry.planeCenter();
            // blockToSectionCoord floors, then divides by 16, giving the chunk coordinate.
            // Example: x = -0.5 gives -1, and x = 17.5 gives 1.
            if (!mc.level.getChunkSource().hasChunk(SectionPos.blockToSectionCoord(exit.x),
                    SectionPos.blockToSectionCoord(exit.z))) continue;
            candidates.add(p);
        }
        // Sorting on squared distance avoids a square root. Only the first MAX_VIEWS entries are
        // rendered.
        candidates.sort(Comparator.comparingDouble(p -> p.geometry.planeCenter().distanceToSqr(cam)));

        mc.getProfiler().push("ralronia_views");
        int count = Math.min(MAX_VIEWS, candidates.size());
        try {
            // The shader pipeline is switched once around the whole batch of views.
            if (irisMode && count > 0) IrisCompat.beginViews();
            for (int i = 0; i < count; i++) renderView(mc, candidates.get(i), delta, pt);
        } catch (Throwable t) {
            // Plain portals for the rest of the session rather than risk broken rendering.
            failed = true;
            failReason = t.toString();
            RalroNia.LOGGER.error("See-through portal rendering failed; falling back to plain portals", t);
        } finally {
            // Always reset, even when a view threw mid-render.
            rendering = false;
            currentExit = null;
            if (irisMode) {
                try {
                    IrisCompat.endViews();
                } catch (Throwable t) {
                    failed = true;
                    failReason = t.toString();
                    RalroNia.LOGGER.error("Could not restore the shader pack after portal views; see-through portals turned off", t);
                }
            }
            mc.getProfiler().pop();
        }

        // Drop views whose portal was destroyed or is no longer cached, freeing their buffers and
        // detaching their graphs as clear() does.
        VIEWS.entrySet().removeIf(e -> {
            boolean gone = e.getKey().destroyed || !ClientPortalCache.all().contains(e.getKey());
            View v = e.getValue();
            if (gone) {
                IrisCompat.forget(v);
                if (v.target != null) v.target.destroyBuffers();
                v.graph.waitAndReset(null);
            }
            return gone;
        });
    }

    private static void renderView(Minecraft mc, PortalPlacement portal, DeltaTracker delta, float pt) {
        PortalGeometry from = portal.geometry, to = portal.pairGeometry;

        // Keys compare by identity, so a new placement object gets a fresh view even if it
        // describes the same portal.
        View v = VIEWS.computeIfAbsent(portal, key -> new View());

        // (Re)create at screen resolution
        int w = mc.getWindow().getWidth(), h = mc.getWindow().getHeight();
        // Created with a depth buffer, since the world render depth-tests into it.
        if (v.target == null) v.target = new TextureTarget(w, h, true, Minecraft.ON_OSX);
        else if (v.target.width != w || v.target.height != h) v.target.resize(w, h, Minecraft.ON_OSX);

        LevelRenderer lr = mc.levelRenderer;

        // Sodium keeps its own graph / visible set, so the private graph is only used without it.
        boolean sodium = SodiumCompat.isLoaded();
        // The graph is rebuilt whenever the live view area object changes, and the visible list,
        // which refers to the old area, is emptied.
        if (!sodium && v.viewArea != lr.viewArea) {
            v.viewArea = lr.viewArea;
            v.graph.waitAndReset(lr.viewArea);
            v.visible.clear();
        }

        // Periodically invalidate the private graph so stale visibility doesn't persist.
        if (++v.framesSinceReset > 200) {
            v.framesSinceReset = 0;
            v.graph.invalidate();
        }

        // Offset camera: world position and orientation carried across the portal.
        Vec3 camPos = mainCamera.getPosition();
        Vec3 virtPos = from.transformPoint(to, camPos);

        Quaternionf portalRotationQuaternion = new Quaternionf(from.rotationQuatTo(to));
        // The main camera orientation is applied first, then the portal rotation. Quaternion
        // products don't commute, so swapping the operands would rotate about the wrong axes.
        Quaternionf composed = portalRotationQuaternion.mul(mainCamera.rotation(), new Quaternionf());

        Vector3f eul = composed.getEulerAnglesYXZ(new Vector3f());
        // Euler angles (radians) to Minecraft's yaw, pitch and roll in degrees.
        float yRot = ((float) Math.PI - eul.y) * Mth.RAD_TO_DEG,
                xRot = -eul.x * Mth.RAD_TO_DEG,
                roll = -eul.z * Mth.RAD_TO_DEG;
        Entity camEntity = mc.getCameraEntity() == null ? mc.player : mc.getCameraEntity();
        // Our own PortalCamera, NOT the frame's camera object: see PORTAL_CAMERA
        PORTAL_CAMERA.place(mc.level, camEntity, virtPos, yRot, xRot, roll, pt);

        GameRenderer gameRenderer    = mc.gameRenderer;
        double       fov             = gameRenderer.getFov(mainCamera, pt, /* applyEffects= */ true);
        Matrix4f     projectionMatrix = gameRenderer.getProjectionMatrix(fov);

        // Hurt shake and view bobbing of the main camera, applied to the view too.
        PoseStack bobPoseStack        = new PoseStack();
        gameRenderer.bobHurt(bobPoseStack, mainCamera.getPartialTickTime());
        if (mc.options.bobView().get()) {
            gameRenderer.bobView(bobPoseStack, mainCamera.getPartialTickTime());
        }
        Matrix4f bobMatrix = new Matrix4f(bobPoseStack.last().pose());

        // For a unit quaternion the conjugate is the inverse, which turns the camera orientation
        // into the world-to-view rotation.
        Matrix4f viewRot = new Matrix4f().rotation(PORTAL_CAMERA.rotation().conjugate(new Quaternionf()));

        // Exit plane relative to the view camera, then into view space.
        Vec3 n            = to.normal();
        Vec3 pc = to.planeCenter();
        // The view matrix has no translation, so the plane is written relative to virtPos.
        // Example: normal (0, 0, 1) with the exit centre 3 blocks along +z from virtPos gives w =
        // -3.
        Vector4f planeWorld = new Vector4f((float) n.x, (float) n.y, (float) n.z, (float) -n.dot (pc.subtract (virtPos)));
        Matrix4f fullView    = new Matrix4f(bobMatrix).mul(viewRot);
        // Planes transform by the inverse transpose of the view matrix.
        Vector4f planeView = fullView.invert(new Matrix4f()).transpose().transform(planeWorld);
        // w is the plane evaluated at the view camera, which sits at the view-space origin, and
        // obliqueClip needs it negative. When the view is skipped here, frameRendered keeps its
        // old frame, so textureFor returns -1 for this portal.
        if (planeView.w >= 0)
            return; // view camera is on the wrong side of the exit plane

        // Near plane replaced by the exit plane, so nothing between the camera and the exit is drawn.
        Matrix4f oblique = obliqueClip(new Matrix4f(projectionMatrix), planeView);
        Matrix4f finalProjection = new Matrix4f(oblique).mul(bobMatrix);

        // Save all renderer state the view changes; everything is restored in finally.
        RenderTarget mainTarget        = mc.mainRenderTarget;
        SectionOcclusionGraph mainGraph = lr.sectionOcclusionGraph;
        ObjectArrayList<SectionRenderDispatcher.RenderSection> mainVisible = lr.visibleSections;
        double pcx = lr.prevCamX, pcy = lr.prevCamY, pcz = lr.prevCamZ;
        double prx = lr.prevCamRotX, pry = lr.prevCamRotY;
        PostChain chain = lr.transparencyChain;
        boolean panoramic        = gameRenderer.isPanoramicMode();
        Matrix4f savedProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        double tx = lr.xTransparentOld, ty = lr.yTransparentOld, tz = lr.zTransparentOld;

        // The section dispatcher's camera position is moved by the view render; put it back afterwards.
        Vec3 dispatcherCamera = lr.getSectionRenderDispatcher() != null ? lr.getSectionRenderDispatcher().getCameraPosition() : null;
        CloudStatus clouds  = mc.options.cloudStatus().get();

        Object[] dhState = DistantHorizonsState.save();
        Object[] sodiumState = null;
        boolean iris = irisMode;
        Camera savedMainCamera = gameRenderer.mainCamera;
        VertexSorting savedSorting = RenderSystem.getVertexSorting();
        try {
            rendering = true;
            currentExit        = findExitPlacement(portal);
            mainGraphDuringView = mainGraph;
            // The transparency origin moves to the view camera for this render; finally restores
            // the saved values.
            lr.xTransparentOld = virtPos.x;
            lr.yTransparentOld = virtPos.y;
            lr.zTransparentOld = virtPos.z;
            // No clouds in views.
            if (clouds != CloudStatus.OFF) mc.options.cloudStatus().set(CloudStatus.OFF);
            sodiumState = SodiumCompat.beginView(virtPos);
            // Swap in the view's private occlusion graph and visible-section list.
            if (!sodium) {
                lr.sectionOcclusionGraph = v.graph;
                lr.visibleSections       = v.visible;
            }
            // The view camera's own previous-camera history, not the main camera's.
            lr.prevCamX      = v.prevCamX;
            lr.prevCamY      = v.prevCamY;
            lr.prevCamZ      = v.prevCamZ;
            lr.prevCamRotX   = v.prevCamRotX;
            lr.prevCamRotY   = v.prevCamRotY;
            lr.transparencyChain = null;
            gameRenderer.setPanoramicMode(true);

            if (iris) {
                // The shader pipeline renders into the main target; the colour is copied out below.
                IrisCompat.beginView(v);
                // Under shaders, code that reads gameRenderer.mainCamera sees the view camera for
                // the duration of this render.
                gameRenderer.mainCamera = PORTAL_CAMERA;
                mainTarget.bindWrite(true);
            } else {
                // Everything that draws to the main target now lands in this view's target until
                // finally puts it back.
                mc.mainRenderTarget = v.target;
                v.target.setClearColor(0f, 0f, 0f, 1f);
                v.target.clear(Minecraft.ON_OSX);
                v.target.bindWrite(true);
            }
            RenderSystem.setProjectionMatrix(finalProjection, VertexSorting.DISTANCE_TO_ORIGIN);

            // Cull frustum from the view camera
            lr.prepareCullFrustum(virtPos, viewRot, gameRenderer.getProjectionMatrix(Math.max(fov, mc.options.fov().get())));

            if (iris) {
                IrisCompat.enableDepthWrites();
            }
            lr.renderLevel(delta, false, PORTAL_CAMERA, gameRenderer, gameRenderer.lightTexture(),
                    viewRot, finalProjection);

            if (iris) {
                // Copy the rendered colour into the view's target.
                copyColour(mainTarget, v.target);
                IrisCompat.endView(v);
            }

            // This is only reached once renderLevel has returned. A throw before it leaves
            // textureFor returning -1 for this portal.
            v.frameRendered = frame;

            if (dumpNextView != null) {
                // The field is cleared before writing, so only one view is dumped even when
                // writing fails.
                File f = dumpNextView;
                dumpNextView = null;
                RalroNia.LOGGER.info("view dump: camPos={} virtPos={} yRot={} xRot={} roll={} camFwd={} virtFwd={}",
                        camPos, virtPos, yRot, xRot, roll, mainCamera.getLookVector(), PORTAL_CAMERA.getLookVector());
                try (NativeImage img = Screenshot.takeScreenshot(v.target)) {
                    img.writeToFile(f);
                } catch (IOException e) {
                    RalroNia.LOGGER.error("dump failed", e);
                }
            }
        } finally {
            // The view's history is copied out before the main values are put back below. Doing
            // these two steps in the other order would store the main camera's history in the
            // view.
            v.prevCamX    = lr.prevCamX;
            v.prevCamY    = lr.prevCamY;
            v.prevCamZ    = lr.prevCamZ;
            v.prevCamRotX = lr.prevCamRotX;
            v.prevCamRotY = lr.prevCamRotY;
            lr.sectionOcclusionGraph = mainGraph;
            lr.visibleSections       = mainVisible;
            lr.prevCamX    = pcx;
            lr.prevCamY    = pcy;
            lr.prevCamZ    = pcz;
            lr.prevCamRotX = prx;
            lr.prevCamRotY = pry;
            lr.transparencyChain = chain;
            lr.xTransparentOld = tx;
            lr.yTransparentOld = ty;
            lr.zTransparentOld = tz;
            if (dispatcherCamera != null) lr.getSectionRenderDispatcher().setCamera(dispatcherCamera);
            if (mc.options.cloudStatus().get() != clouds) {
                mc.options.cloudStatus().set(clouds);
            }
            mainGraphDuringView = null;
            DistantHorizonsState.restore(dhState);
            gameRenderer.setPanoramicMode(panoramic);
            gameRenderer.mainCamera = savedMainCamera;
            mc.mainRenderTarget = mainTarget;
            // Rebound because the view render and copyColour leave other framebuffers bound.
            mainTarget.bindWrite(true);
            RenderSystem.setProjectionMatrix(savedProjection, savedSorting);
            rendering = false;
            currentExit        = null;
            // This receives null when beginView threw or was never reached.
            SodiumCompat.endView(sodiumState);
        }
    }

    /** Copies the colour buffer of {@code from} into {@code to} with a framebuffer blit. */
    private static void copyColour(RenderTarget from, RenderTarget to) {
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from.frameBufferId);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, to.frameBufferId);
        GlStateManager._glBlitFrameBuffer(
                0, 0, from.width, from.height, 0, 0, to.width, to.height,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        // This leaves the default framebuffer bound; renderView's finally rebinds the main target.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** True while a shader pack is in use. */
    public static boolean drawAfterShaders() {
        return IrisCompat.shaderPackInUse();
    }

    /**
     * The cached placement matching {@code exitOfTheView}'s pair info, or {@code null} if
     * there is none.
     */
    private static PortalPlacement findExitPlacement(PortalPlacement exitOfTheView) {
        for (PortalPlacement p : ClientPortalCache.all()) {
            // The first match wins. A null pairInfo scans the whole cache and returns null.
            if (exitOfTheView.pairInfo != null && p.info.isSameType(exitOfTheView.pairInfo)) return p;
        }
        return null;
    }

    private static final double MAX_DISTANCE = 48.0;
    private static final int    MAX_VIEWS    = 2;

    /** Replace the near plane with the exit's plane while keeping the rest of the frustum. */
    private static Matrix4f obliqueClip(Matrix4f proj, Vector4f plane) {
        // Clip-space corner opposite the plane, taken back into view space; the plane is scaled
        // against it and written into the projection's third row.
        Vector4f q = new Vector4f(
                (Math.signum(plane.x) + proj.m20()) / proj.m00(),
                (Math.signum(plane.y) + proj.m21()) / proj.m11(),
                -1.0f,
                (1.0f + proj.m22()) / proj.m32());
        // The plane is scaled so that the corner q keeps clip depth 1 after the row is replaced,
        // which leaves the far plane where it was. The third row becomes this scaled plane minus
        // the fourth row. A perspective matrix's fourth row is (0, 0, -1, 0), so only m22 gains
        // the +1.
        Vector4f c = new Vector4f(plane).mul(2.0f / plane.dot(q));
        proj.m02(c.x);
        proj.m12(c.y);
        proj.m22(c.z + 1.0f);
        proj.m32(c.w);
        return proj;
    }

    public static void clear() {
        for (View v : VIEWS.values()) {
            IrisCompat.forget(v);
            if (v.target != null) v.target.destroyBuffers();
            // Each view's buffers are destroyed and its graph detached from any view area before
            // the map is emptied.
            v.graph.waitAndReset(null);
        }
        VIEWS.clear();
    }

    private PortalViewRenderer() {
    }
}
