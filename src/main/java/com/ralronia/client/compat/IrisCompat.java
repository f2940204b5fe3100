package com.ralronia.client.compat;

import com.mojang.blaze3d.platform.GlStateManager;
import com.ralronia.RalroNia;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.neoforged.fml.ModList;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3d;
import org.lwjgl.opengl.ARBCopyImage;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL43C;

/**
 * Optional integration with Iris shader packs. Everything that touches Iris
 * types lives here, behind reflection, and fails closed.
 *
 * The public API answers "is a shader pack active?" and, where the Iris
 * internals resolve, keeps the pack's buffers, clocks and camera trackers
 * separate per portal view.
 */
public final class IrisCompat {
    /**
     * Null means not yet checked. The first answer is cached.
     */
    private static Boolean loaded;

    private static MethodHandle getInstance;
    private static MethodHandle isShaderPackInUse;

    private static boolean broken;
    private static Boolean internalsOk;

    private IrisCompat() {}

    public static boolean isLoaded() {
        if (loaded == null)
            loaded = ModList.get() != null && ModList.get().isLoaded("iris");
        return loaded;
    }

    public static boolean shaderPackInUse() {
        if (!isLoaded()) return false;
        // After a failure, a pack is reported as in use, so callers take the shader-pack path.
        if (broken) return true;
        try {
            if (getInstance == null) {
                Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                var lookup = MethodHandles.publicLookup();
                // Both handles are resolved once and reused on every later call.
                getInstance = lookup.unreflect(api.getMethod("getInstance"));
                isShaderPackInUse =
                    lookup.unreflect(api.getMethod("isShaderPackInUse"));
            }
            return (boolean) isShaderPackInUse.invoke(getInstance.invoke());
        } catch (Throwable t) {
            broken = true;
            RalroNia.LOGGER.warn(
                "Could not ask Iris whether a shader pack is active; "
                + "see-through portals stay off with Iris", t);
            return true;
        }
    }

    // See-through portals under a shader pack: one history slot per view,
    // swapped in around each of the view's renders, so the pack's
    // non-cleared buffers are kept per portal.

    // The reason the internals check failed, for unsupportedReason().
    private static String internalsError = "";

    private static MethodHandle getPipelineManager;   // Iris.getPipelineManager()
    private static MethodHandle getPipelineNullable;  // PipelineManager.getPipelineNullable()
    private static Field renderTargetsField, targetsField, settingsMapField;
    private static Method shouldClear, getMainTexture, getAltTexture;
    private static Method getWidth, getHeight;
    private static Field internalFormatField, pixelFormatField, pixelTypeField;
    // Iris's system-time uniforms (SystemTimeUniforms TIMER / COUNTER):
    // stashed before the views and restored after them.
    private static Object timer;
    private static Field timerFrameTimeCounter;
    private static Field timerLastFrameTime;
    private static Field timerLastStartTime;
    private static Object frameCounter;
    private static Field frameCounterCount;
    // Iris's Distant Horizons compat: its depth textures are cleared before the views.
    private static Method getDhCompat;       // IrisRenderingPipeline.getDHCompat()
    private static Method dhDepthTex;        // DHCompat.getDepthTex()
    private static Method dhDepthTexNoTranslucent; // DHCompat.getDepthTexNoTranslucent()
    // Copy through ARB_copy_image when OpenGL 4.3 is missing.
    private static boolean copyArb;

    /** Access to a camera tracker's current and previous positions. */
    public interface CameraTrackerAccess {
        Vector3d[] ralronia$capture();
        void ralronia$restore(Vector3d[] state);
        Vector3d ralronia$current();
        Vector3d ralronia$currentUnshifted();
        void ralronia$setCurrent(Vector3d current, Vector3d currentUnshifted);
        void ralronia$setPrevious(Vector3d previous, Vector3d previousUnshifted);
    }

    /** One render target's textures and format, read fresh every frame. */
    private record Buffer(int index, int main, int alt,
                          int width, int height,
                          int internalFormat, int pixelFormat, int pixelType) {}

    /** One history slot: copies of a set of render targets. */
    private static final class History {
        // index, width, height, internal format, copies of main and alt.
        final List<int[]> saved = new ArrayList<>();
        /**
         * True only after save() has filled the copies; release() resets it.
         */
        boolean valid;

        void save(List<Buffer> buffers) {
            // New copy textures are allocated only when the layout changed. Otherwise the existing
            // copies are overwritten in place.
            if (!matches(buffers)) {
                release();
                for (Buffer b : buffers) {
                    saved.add(new int[] {
                        b.index, b.width, b.height, b.internalFormat,
                        allocate(b), allocate(b)
                    });
                }
            }
            // Both textures of each main/alt pair are copied, so either one reads back unchanged.
            for (int i = 0; i < buffers.size(); i++) {
                Buffer b = buffers.get(i);
                int[] slot = saved.get(i);
                copy(b.main, slot[4], b.width, b.height);
                copy(b.alt, slot[5], b.width, b.height);
            }
            valid = true;
        }

        boolean load(List<Buffer> buffers) {
            // A history saved at another size, format or target set is refused. glCopyImageSubData
            // needs matching textures and in-bounds regions, so these copies never cross
            // mismatched ones.
            if (!valid || !matches(buffers)) return false;
            for (int i = 0; i < buffers.size(); i++) {
                Buffer b = buffers.get(i);
                int[] slot = saved.get(i);
                copy(slot[4], b.main, b.width, b.height);
                copy(slot[5], b.alt, b.width, b.height);
            }
            return true;
        }

        /**
         * Pixel format and type are not compared; they only matter when a copy texture is
         * allocated.
         */
        boolean matches(List<Buffer> buffers) {
            if (saved.size() != buffers.size()) return false;
            for (int i = 0; i < buffers.size(); i++) {
                Buffer b = buffers.get(i);
                int[] slot = saved.get(i);
                if (slot[0] != b.index || slot[1] != b.width
                        || slot[2] != b.height || slot[3] != b.internalFormat) {
                    return false;
                }
            }
            return true;
        }

        void release() {
            for (int[] slot : saved) {
                GlStateManager._deleteTexture(slot[4]);
                GlStateManager._deleteTexture(slot[5]);
            }
            saved.clear();
            valid = false;
        }
    }

    /**
     * Everything that belongs to one view: the buffer history, the previous
     * matrices and the tracker camera positions.
     */
    private static final class ViewState {
        final History history = new History();
        /**
         * Weak keys let entries vanish once their holder is collected. Lookups use
         * equals/hashCode.
         */
        final Map<Object, Matrix4f> previousMatrices =
            new WeakHashMap<>();
        final Map<Object, Vector3d[]> camera =
            new WeakHashMap<>(); // key: the tracker itself
    }

    /**
     * Views are keyed by identity, so two portals that are equal by equals() still get separate
     * state.
     */
    private static final Map<Object, ViewState> VIEWS = new IdentityHashMap<>();
    /** The main view's buffers, parked while views run. */
    private static final History MAIN = new History();
    /** Tracker positions stashed while views change them; restored in endViews. */
    private static final Map<Object, Vector3d[]> TRACKER_STASH = new IdentityHashMap<>();
    private static ViewState current;
    private static boolean inViews;
    private static List<Buffer> frameBuffers = List.of();
    private static Object lastPipeline; // identity; a new instance drops all history
    private static Object[] timerStash; // [frameTimeCounter, lastFrameTime, lastStartTime]
    /**
     * -1 means no snapshot. beginView and endViews leave the counter alone while it is negative.
     */
    private static int savedFrameCount = -1;
    private static int viewSerial;
    private static int clearFramebuffer;
    /** Offset and period of the frame counter values given to views. */
    private static final int VIEW_COUNTER_OFFSET = 360_360;
    private static final int COUNTER_PERIOD = 720_720;
    // The blend flag before the first view of the frame, restored in endViews.
    private static boolean blendBeforeViews;

    /**
     * Whether the Iris internals used below exist in this Iris version;
     * checked once. Fails closed, with the reason where
     * {@link #unsupportedReason} reports it.
     */
    public static boolean shaderPortalsSupported() {
        // Checked once. Any missing class, member or GL capability makes the answer false for the
        // rest of the session.
        if (internalsOk == null) {
            try {
                Class<?> iris = Class.forName("net.irisshaders.iris.Iris");
                var lookup = MethodHandles.publicLookup();
                getPipelineManager = lookup.unreflect(iris.getMethod("getPipelineManager"));
                Class<?> pm = Class.forName("net.irisshaders.iris.pipeline.PipelineManager");
                getPipelineNullable = lookup.unreflect(pm.getMethod("getPipelineNullable"));
                Class<?> pipe = Class.forName("net.irisshaders.iris.pipeline.IrisRenderingPipeline");
                renderTargetsField = declared(pipe, "renderTargets");
                Class<?> rts = Class.forName("net.irisshaders.iris.targets.RenderTargets");
                targetsField = declared(rts, "targets");
                settingsMapField = declared(rts, "targetSettingsMap");
                Class<?> settings = Class.forName(
                    "net.irisshaders.iris.shaderpack.properties.PackRenderTargetDirectives$RenderTargetSettings");
                shouldClear = settings.getMethod("shouldClear");
                Class<?> rt = Class.forName("net.irisshaders.iris.targets.RenderTarget");
                getMainTexture = rt.getMethod("getMainTexture");
                getAltTexture = rt.getMethod("getAltTexture");
                getWidth = rt.getMethod("getWidth");
                getHeight = rt.getMethod("getHeight");
                internalFormatField = declared(rt, "internalFormat");
                pixelFormatField = declared(rt, "format");
                pixelTypeField = declared(rt, "type");
                Class<?> time = Class.forName("net.irisshaders.iris.uniforms.SystemTimeUniforms");
                timer = time.getField("TIMER").get(null);
                timerFrameTimeCounter = declared(timer.getClass(), "frameTimeCounter");
                timerLastFrameTime = declared(timer.getClass(), "lastFrameTime");
                timerLastStartTime = declared(timer.getClass(), "lastStartTime");
                frameCounter = time.getField("COUNTER").get(null);
                frameCounterCount = declared(frameCounter.getClass(), "count");
                // Only resolved with Distant Horizons installed.
                if (ModList.get().isLoaded("distanthorizons")) {
                    getDhCompat = pipe.getMethod("getDHCompat");
                    Class<?> dh = Class.forName("net.irisshaders.iris.compat.dh.DHCompat");
                    dhDepthTex = dh.getMethod("getDepthTex");
                    dhDepthTexNoTranslucent = dh.getMethod("getDepthTexNoTranslucent");
                }
                // Texture copies need OpenGL 4.3 or ARB_copy_image.
                var caps = GL.getCapabilities();
                // The ARB path is used only when core 4.3 is absent but the extension is present.
                if (caps.OpenGL43 || caps.GL_ARB_copy_image) copyArb = !caps.OpenGL43;
                else throw new IllegalStateException(
                    "the graphics driver can't copy textures (needs OpenGL 4.3 or ARB_copy_image)");
                internalsOk = true;
            } catch (Throwable t) {
                internalsOk = false;
                internalsError = t.toString();
                RalroNia.LOGGER.warn(
                    "See-through portals can't be drawn through Iris shader packs with this Iris version: {}", t.toString());
            }
        }
        return internalsOk;
    }

    /** The startup detail behind a failed {@link #shaderPortalsSupported} check. */
    public static String unsupportedReason() { return internalsError; }

    private static Field declared(Class<?> cls, String name)
            throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static int glEnum(Object irisEnum) throws ReflectiveOperationException {
        // Every Iris pixel enum carries its GL constant.
        return (int) irisEnum.getClass().getMethod("getGlFormat").invoke(irisEnum);
    }

    /**
     * The render targets of an Iris pipeline that the pack doesn't clear:
     * their main/alt texture pair, size and format.
     */
    private static List<Buffer> historyBuffers(Object pipeline) throws ReflectiveOperationException {
        // Any other pipeline, or none, yields no buffers, and history saving and loading is then
        // skipped.
        if (pipeline == null
                || !pipeline.getClass().getName().endsWith("IrisRenderingPipeline"))
            return List.of();
        Object rts = renderTargetsField.get(pipeline);
        Object[] targets = (Object[]) targetsField.get(rts);
        @SuppressWarnings("unchecked")
        Map<Integer, Object> settings = (Map<Integer, Object>) settingsMapField.get(rts);
        List<Buffer> out = new ArrayList<>();
        for (int i = 0; i < targets.length; i++) {
            Object t = targets[i];
            Object s = settings.get(i);
            // Targets without a texture or settings are skipped. The kept index i lets matches()
            // notice when the set changes.
            if (t == null || s == null) continue;
            // Targets the pack clears are redrawn from scratch every frame, so they need no
            // history.
            if ((boolean) shouldClear.invoke(s)) continue;
            out.add(new Buffer(i,
                (int) getMainTexture.invoke(t), (int) getAltTexture.invoke(t),
                (int) getWidth.invoke(t), (int) getHeight.invoke(t),
                glEnum(internalFormatField.get(t)),
                glEnum(pixelFormatField.get(t)), glEnum(pixelTypeField.get(t))));
        }
        return out;
    }

    /**
     * Storage is allocated with no data, so contents are undefined until the first copy. Texture 0
     * is left bound, not the earlier binding.
     */
    private static int allocate(Buffer b) {
        int id = GlStateManager._genTexture();
        GlStateManager._bindTexture(id);
        // NEAREST filtering, edges clamped.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D,
            GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D,
            GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D,
            GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D,
            GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, b.internalFormat,
            b.width, b.height, 0, b.pixelFormat, b.pixelType, null);
        GlStateManager._bindTexture(0);
        return id;
    }

    /** Texture copy through OpenGL 4.3, or ARB_copy_image without it. */
    private static void copy(int src, int dst, int w, int h) {
        // Copies mip level 0 of a 2D texture: the full w×h region, one layer deep.
        if (copyArb) ARBCopyImage.glCopyImageSubData(src, GL11.GL_TEXTURE_2D, 0, 0, 0, 0,
            dst, GL11.GL_TEXTURE_2D, 0, 0, 0, 0, w, h, 1);
        else GL43C.glCopyImageSubData(src, GL11.GL_TEXTURE_2D, 0, 0, 0, 0,
            dst, GL11.GL_TEXTURE_2D, 0, 0, 0, 0, w, h, 1);
    }

    private static Object pipeline() throws Throwable {
        return getPipelineNullable.invoke(getPipelineManager.invoke());
    }

    /** Turns the depth mask off and on again, leaving depth writes on. */
    public static void enableDepthWrites() {
        // GlStateManager skips calls that match its cached value. Going through false forces a
        // real glDepthMask(true) even if the cache is out of step with GL.
        GlStateManager._depthMask(false);
        GlStateManager._depthMask(true);
    }

    private static void setBlend(boolean enabled) {
        // Same trick for blending: the opposite call first forces the wanted state down to GL.
        if (enabled) { GlStateManager._disableBlend(); GlStateManager._enableBlend(); }
        else { GlStateManager._enableBlend(); GlStateManager._disableBlend(); }
    }

    /** Captures the main frame; called before the first view of the frame. */
    public static void beginViews() {
        // Read from GL itself rather than GlStateManager's cache.
        blendBeforeViews = GL11.glIsEnabled(GL11.GL_BLEND);
        try {
            Object pipeline = pipeline();
            // A reloaded pack brings a new pipeline whose targets the saved copies no longer
            // mirror.
            if (pipeline != lastPipeline) {
                // A new pipeline: drop all per-view state with the old one.
                for (ViewState v : VIEWS.values()) v.history.release();
                VIEWS.clear();
                MAIN.release();
                lastPipeline = pipeline;
            }
            frameBuffers = historyBuffers(pipeline);
            // The main frame is saved before any view draws into the targets; endViews loads it
            // back.
            if (!frameBuffers.isEmpty()) MAIN.save(frameBuffers);
            // Snapshot the clock and the frame counter, restored in endViews.
            timerStash = new Object[] {
                timerFrameTimeCounter.getFloat(timer),
                timerLastFrameTime.getFloat(timer),
                timerLastStartTime.get(timer)
            };
            savedFrameCount = frameCounterCount.getInt(frameCounter);
            viewSerial = 0;
            inViews = true;
            // Done once per frame, before the first view draws.
            clearDistantHorizonsDepth(pipeline);
        } catch (Throwable t) {
            throw new IllegalStateException(
                "could not prepare the shader pack for a portal view (" + t + ")", t);
        }
    }

    /** Loads this view's history, or the main frame's when it has none. */
    public static void beginView(Object key) {
        // A view with no usable history (first use, or after a size change) starts from the main
        // frame's buffers.
        ViewState v = VIEWS.computeIfAbsent(key, k -> new ViewState());
        if (!frameBuffers.isEmpty() && !v.history.load(frameBuffers)) MAIN.load(frameBuffers);
        current = v;
        if (savedFrameCount >= 0) {
            try {
                // Each view of the frame gets its own frame counter value.
                frameCounterCount.setInt(frameCounter,
                    (savedFrameCount + VIEW_COUNTER_OFFSET + viewSerial++) % COUNTER_PERIOD);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(
                    "could not set Iris's frame counter (" + e + ")", e);
            }
        }
    }

    /**
     * Unknown keys save nothing. current is cleared before the history is saved.
     */
    public static void endView(Object key) {
        ViewState v = VIEWS.get(key);
        current = null;
        if (v != null && !frameBuffers.isEmpty()) v.history.save(frameBuffers);
    }

    /** Restores the main frame's buffers, trackers, frame counter and clock. */
    public static void endViews() {
        // A second call, or one without beginViews, does nothing.
        if (!inViews) return;
        inViews = false;
        current = null;
        // Depth writes and blending are restored before the rest, so they hold even if a later
        // step throws.
        enableDepthWrites();
        setBlend(blendBeforeViews);
        try {
            if (!frameBuffers.isEmpty()) MAIN.load(frameBuffers);
            // Each tracker gets back the positions captured before the first view of this frame
            // changed it.
            for (var e : TRACKER_STASH.entrySet())
                ((CameraTrackerAccess) e.getKey()).ralronia$restore(e.getValue());
            TRACKER_STASH.clear();
            if (savedFrameCount >= 0) {
                frameCounterCount.setInt(frameCounter, savedFrameCount);
                savedFrameCount = -1;
            }
            if (timerStash != null) {
                timerFrameTimeCounter.setFloat(timer, (float) timerStash[0]);
                timerLastFrameTime.setFloat(timer, (float) timerStash[1]);
                timerLastStartTime.set(timer, (OptionalLong) timerStash[2]);
            }
        } catch (Throwable t) {
            throw new IllegalStateException(
                "could not restore the shader pack after a portal view (" + t + ")", t);
        }
    }

    /** Clears the depth textures of Iris's Distant Horizons compat. */
    private static void clearDistantHorizonsDepth(Object pipeline) throws Throwable {
        if (getDhCompat == null
                || pipeline == null
                || !pipeline.getClass().getName().endsWith("IrisRenderingPipeline"))
            return;
        Object dh = getDhCompat.invoke(pipeline);
        if (dh == null) return;
        clearDepthTexture((int) dhDepthTex.invoke(dh));
        clearDepthTexture((int) dhDepthTexNoTranslucent.invoke(dh));
    }

    private static void clearDepthTexture(int texture) {
        // Skip ids that are not live textures.
        if (texture <= 0 || !GL11.glIsTexture(texture)) return;
        // One framebuffer is created on first use and reused for every clear.
        if (clearFramebuffer == 0)
            clearFramebuffer = GlStateManager.glGenFramebuffers();
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, clearFramebuffer);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER,
            GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, texture, 0);
        // With no color attachment, draw and read buffers must be NONE for the framebuffer to be
        // complete.
        GL11.glDrawBuffer(GL11.GL_NONE);
        GL11.glReadBuffer(GL11.GL_NONE);
        if (GlStateManager.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER)
                == GL30.GL_FRAMEBUFFER_COMPLETE) {
            // Without this, an active scissor would limit the clear. The scissor test stays off
            // afterwards.
            GlStateManager._disableScissorTest();
            enableDepthWrites();
            // 1.0 is the far plane, so the cleared texture occludes nothing.
            GlStateManager._clearDepth(1.0);
            GlStateManager._clear(GL11.GL_DEPTH_BUFFER_BIT, false);
        }
        // The texture is detached so the shared framebuffer keeps no reference. The default
        // framebuffer (0) is then bound, not the earlier one.
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER,
            GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, 0, 0);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** Drops a portal's history. */
    public static void forget(Object key) {
        // Frees the view's copy textures; until this runs, VIEWS keeps them alive.
        ViewState v = VIEWS.remove(key);
        if (v != null) v.history.release();
    }

    public static boolean viewActive() {
        return current != null;
    }

    /**
     * Inside a view, this holder's matrix from the view's last draw (or a
     * copy of the current one on the first draw); null outside a view.
     */
    public static Matrix4fc previousMatrix(Object holder, Supplier<Matrix4fc> parent) {
        ViewState v = current;
        if (v == null) return null;
        // Copied so later changes to the parent's matrix don't alter the stored one.
        Matrix4f now = new Matrix4f(parent.get());
        Matrix4f prev = v.previousMatrices.put(holder, now);
        // On the first draw, previous equals current, so no motion shows. A fresh copy keeps
        // callers from changing the stored matrix.
        return prev != null ? prev : new Matrix4f(now);
    }

    /**
     * Inside a view, stashes the tracker's live positions and puts back the
     * camera this view last recorded for it.
     */
    public static void trackerBeforeUpdate(Object tracker) {
        ViewState v = current;
        if (v != null && tracker instanceof CameraTrackerAccess t) {
            // Only the first capture per tracker in a frame is kept, so later views don't
            // overwrite the live positions.
            TRACKER_STASH.computeIfAbsent(tracker, k -> t.ralronia$capture());
            Vector3d[] last = v.camera.get(tracker);
            if (last != null)
                t.ralronia$setCurrent(new Vector3d(last[0]), new Vector3d(last[1]));
        }
    }

    public static void trackerAfterUpdate(Object tracker) {
        ViewState v = current;
        if (v != null && tracker instanceof CameraTrackerAccess t) {
            // First update in this view: the current position becomes the previous too.
            if (!v.camera.containsKey(tracker))
                t.ralronia$setPrevious(
                    new Vector3d(t.ralronia$current()),
                    new Vector3d(t.ralronia$currentUnshifted()));
            // Copies recorded for this view's next frame; trackerBeforeUpdate puts them back.
            v.camera.put(tracker, new Vector3d[] {
                new Vector3d(t.ralronia$current()),
                new Vector3d(t.ralronia$currentUnshifted())
            });
        }
    }
}
