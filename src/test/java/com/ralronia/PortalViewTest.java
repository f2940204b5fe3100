/*
 * Checks the see-through portal view renderer on a client where portal A sits on the wall ahead
 * and portal B on the floor. start() registers AFTER_SKY listeners that record each view's camera,
 * clip matrix, occlusion graph and cloud setting. It also registers highest- and lowest-priority
 * RenderFrameEvent.Pre listeners whose snapshots bracket every other Pre listener of that frame,
 * so equal snapshots show the renderer was put back. Static session flags of the renderer and its
 * compatibility helpers are cleared through reflection before and after each test. frames()
 * advances a frame clock by 20 per frame.
 */
package com.ralronia;

import static com.ralronia.client.render.PortalViewRenderer.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ralronia.client.ClientPortalCache;
import com.ralronia.client.compat.*;
import com.ralronia.client.render.*;
import com.ralronia.portal.*;
import com.seibel.distanthorizons.core.api.internal.ClientApi;
import java.util.*;
import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.irisshaders.iris.Iris;
import net.irisshaders.iris.gl.texture.*;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.shaderpack.properties.PackRenderTargetDirectives.RenderTargetSettings;
import net.irisshaders.iris.targets.*;
import net.irisshaders.iris.uniforms.SystemTimeUniforms;
import net.minecraft.core.*;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.*;
import org.junit.jupiter.api.*;
import org.lwjgl.opengl.GL;

/** See-through portal views. */
class PortalViewTest {
    /**
     * Captured at a view's AFTER_SKY: camera position, look vector, projection times model-view,
     * the level renderer's occlusion graph, the cloud setting, the exit portal, and B's texture at
     * that moment.
     */
    record Seen(Vec3 pos, Vector3f look, Matrix4f clip, Object graph, Object clouds, PortalPlacement exit, int tex) {}

    TestGame g;
    PortalPlacement a, b;
    final List<Seen> seen = new ArrayList<>();
    List<Object> before, after;
    /**
     * Frame clock passed to runFrame; frames() adds 20 before each frame.
     */
    long time;

    /** Portal A on the wall ahead, B on the floor; records views and the state around them. */
    void start(String toml, String... mods) {
        g = TestGame.client(toml, mods);
        g.room();
        g.join(0.5, 64, 0.5, 0, 30);
        PortalHelper.spawnPortal(g.level, new BlockPos(-2, 65, 5), Direction.NORTH, Direction.UP, new PortalInfo("d", "c", true), 1, 2, false);
        PortalHelper.spawnPortal(g.level, new BlockPos(2, 63, 3), Direction.UP, Direction.SOUTH, new PortalInfo("d", "c", false), 1, 2, false);
        // Two ticks let both placements reach the client cache.
        g.tick(2);
        for (PortalPlacement p : ClientPortalCache.all()) if (p.info.isTypeA) a = p; else b = p;
        var lr = g.mc.levelRenderer;
        on(e -> {
            // Only AFTER_SKY stages that run while a view is being rendered are recorded; the main
            // render's stage is skipped.
            if (e.getStage() == Stage.AFTER_SKY && isRenderingView())
                seen.add(new Seen(e.getCamera().getPosition(), new Vector3f(e.getCamera().getLookVector()),
                        new Matrix4f(e.getProjectionMatrix()).mul(e.getModelViewMatrix()), lr.sectionOcclusionGraph, g.mc.options.cloudStatus().get(),
                        currentExitPortal(), textureFor(b)));
        });
        // HIGHEST runs before and LOWEST after any other Pre listener of the same frame, so before
        // and after bracket the view rendering done there.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RenderFrameEvent.Pre.class, e -> before = state());
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RenderFrameEvent.Pre.class, e -> after = state());
    }

    void on(java.util.function.Consumer<RenderLevelStageEvent> l) {
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, l);
    }

    List<Object> state() {
        var lr = g.mc.levelRenderer;
        var gr = g.mc.gameRenderer;
        // The visible section list goes in by identity hash, so swapping in another list shows up
        // even when the contents match; the projection matrix is copied so later writes cannot
        // change the snapshot.
        return List.of(lr.sectionOcclusionGraph, System.identityHashCode(lr.visibleSections), lr.prevCamX, lr.prevCamRotY,
                lr.xTransparentOld, lr.getSectionRenderDispatcher().getCameraPosition(), g.mc.options.cloudStatus().get(),
                g.mc.mainRenderTarget, gr.mainCamera, gr.isPanoramicMode(), new Matrix4f(RenderSystem.getProjectionMatrix()));
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) g.mc.runFrame(time += 20);
    }

    static Object field(Object o, String name, Object... set) {
        try {
            // A Class argument selects its own declared fields, so static fields can be read and
            // set with a null-free call; any other object uses its runtime class.
            var f = (o instanceof Class<?> c ? c : o.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            // An optional third argument sets the field before its value is returned.
            if (set.length > 0) f.set(o, set[0]);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Session-long answers start afresh. */
    @BeforeEach
    @AfterEach
    void reset() {
        Class<?> v = PortalViewRenderer.class, i = IrisCompat.class;
        Object none = null;
        // The renderer's failure and notice flags go back to false and its incompatibility answers
        // to null.
        for (String f : "failed notifiedPlayer notifiedShaders".split(" ")) field(v, f, false);
        for (String f : "incompatibleRenderer incompatibleModName".split(" ")) field(v, f, none);
        // Clears the cached probe results of the Sodium and Iris helpers, and the Distant Horizons
        // state's field list.
        for (Class<?> c : List.of(SodiumCompat.class, i)) field(c, "loaded", none);
        field(i, "internalsOk", none);
        field(DistantHorizonsState.class, "checked", false);
        ((List<?>) field(DistantHorizonsState.class, "FIELDS")).clear();
        PortalViewRenderer.clear();
        ClientPortalCache.clear();
        Iris.currentPackName = null;
    }

    @Test
    void viewsThroughThePairPutEverythingBack() {
        start(null);
        frames(1);
        // The first frame only warms up; views are compared on the second.
        seen.clear();
        frames(1);
        assertEquals(before, after);
        var cam = g.mc.gameRenderer.getMainCamera();
        var v = seen.stream().filter(s -> s.exit() == b).findFirst().orElseThrow();
        var from = a.geometry;
        var to = b.geometry;
        // The view camera sits where A-to-B geometry maps the main camera's position.
        assertTrue(v.pos().distanceTo(from.transformPoint(to, cam.getPosition())) < 1e-6);
        assertTrue(v.look().distance(new Quaternionf(from.rotationQuatTo(to)).transform(new Vector3f(cam.getLookVector()))) < 1e-3);
        // The exit plane is the near plane.
        for (Vec3 q : List.of(to.planeCenter(), to.planeCenter().add(to.right().scale(0.4)).add(to.up().scale(0.7)))) {
            Vec3 r = q.subtract(v.pos());
            // Points are taken relative to the view camera and projected; z/w of -1 puts them on
            // the near plane. The checks use B's centre and a point 0.4 right and 0.7 up of it.
            var clip = v.clip().transform(new Vector4f((float) r.x, (float) r.y, (float) r.z, 1));
            assertEquals(-1, clip.z / clip.w, 1e-3);
        }
        // Each view has its own occlusion graph, not the main one captured in before.
        assertNotSame(before.get(0), v.graph());
        assertEquals(net.minecraft.client.CloudStatus.OFF, v.clouds());
        // While a view renders, B's texture reads -1; A has a texture index.
        assertEquals(-1, v.tex());
        assertTrue(textureFor(a) >= 0);

        // LevelRendererMixin's calls reach both views' graphs.
        var lr = g.mc.levelRenderer;
        var s = lr.getSectionRenderDispatcher().new RenderSection(0, 0, 0);
        var pos = new ChunkPos(3, 4);
        lr.onChunkLoaded(pos);
        forwardChunkLoaded(lr.sectionOcclusionGraph, pos);
        lr.addRecentlyCompiledSection(s);
        forwardSectionCompiled(lr.sectionOcclusionGraph, s);
        // needsUpdate on the main renderer, followed by invalidateViews, must mark every graph as
        // needing a full rebuild.
        lr.needsUpdate();
        invalidateViews();
        // seen holds the two views of the last frame, one through each portal, so the main graph
        // and both view graphs are checked.
        for (Object graph : List.of(lr.sectionOcclusionGraph, seen.get(0).graph(), seen.get(1).graph())) {
            assertEquals(Set.of(pos), field(graph, "loaded"));
            assertTrue(((Set<?>) field(graph, "compiled")).contains(s));
            assertEquals(true, field(graph, "full"));
        }

        // Turned away: no views from the next frame on.
        g.mc.player.moveTo(0.5, 64, 0.5, 180, 0);
        frames(2);
        assertEquals(-1, textureFor(a));

        // The views map is keyed by the exit placement.
        var views = (Map<?, ?>) field(PortalViewRenderer.class, "VIEWS");
        assertTrue(views.containsKey(b));
        Object view = views.get(b);
        // Filling B's cells with stone closes B; two ticks let the close reach the client.
        for (BlockPos p : b.spots) g.level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        g.tick(2);
        frames(1);
        // The gone portal's view is dropped with its target's buffers, its graph let go of the view area.
        assertFalse(views.containsKey(b));
        // A frameBufferId of -1 on the view's render target shows its buffers were released.
        assertEquals(-1, ((com.mojang.blaze3d.pipeline.RenderTarget) field(view, "target")).frameBufferId);
        assertNull(field(field(view, "graph"), "viewArea"));
        g.mc.disconnect();
        // Disconnecting drops every remaining view.
        assertTrue(views.isEmpty());
    }

    @Test
    void offByConfigModOrFailureWithANotice() {
        // No GL context: IrisCompat can't copy textures. Last: a view throws.
        String[][] cases = {{"seeThroughPortals = false", "sodium", null}, {"", "embeddium", "embeddium is installed"},
                {"seeThroughWithShaders = false", "iris", "seeThroughWithShaders is off"}, {"", "iris", "isn't supported"},
                {"", "", "failed: java.lang.IllegalStateException: boom"}};
        for (String[] c : cases) {
            // @BeforeEach runs once per test, so each case resets the static state itself.
            reset();
            start("[ralronia]\n" + c[0] + "\n", c[1]);
            // A shader pack name is set so that the Iris cases see a pack in use.
            Iris.currentPackName = "pack";
            // With no mod named, an extra listener throws during a view after the recording
            // listener has run.
            if (c[1].isEmpty()) on(e -> {
                if (isRenderingView()) throw new IllegalStateException("boom");
            });
            frames(1);
            // Even when views are turned off or fail, the frame leaves renderer state as it found
            // it.
            assertEquals(before, after);
            frames(3);
            // The throwing case records one view before the failure and no views after; each other
            // case records none.
            assertEquals(c[1].isEmpty() ? 1 : 0, seen.size());
            var m = g.mc.player.messages;
            // Each case with an expected fragment posts exactly one chat message; turning views
            // off by config posts none.
            assertEquals(c[2] == null ? 0 : 1, m.size());
            if (c[2] != null) assertTrue(m.get(0).getString().contains(c[2]));
        }
    }

    @Test
    void sodiumAndDistantHorizonsPutBack() {
        var sodium = new SodiumWorldRenderer();
        var mainPos = new Vector3d(7, 8, 9);
        // Sodium's terrain camera is set to mainPos before the client starts so that its
        // restoration can be checked by identity.
        sodium.setupTerrain(mainPos, 1, 2, 3, null);
        SodiumWorldRenderer.setInstance(sodium);
        var dh = ClientApi.RENDER_STATE;
        // The main model-view object is kept to check that the main render sees it again after the
        // views.
        var mainMv = dh.mcModelViewMatrix = new Matrix4f();
        start(null, "sodium", "distanthorizons");
        // The test plays DH, following each render.
        List<Object> sodiumCam = new ArrayList<>(), dhSeen = new ArrayList<>();
        on(e -> {
            if (e.getStage() != Stage.AFTER_SKY) return;
            // During a view the Sodium camera position is recorded; outside one, the model-view
            // matrix DH holds.
            if (isRenderingView()) sodiumCam.add(sodium.updatedFor);
            else dhSeen.add(dh.mcModelViewMatrix);
            // Stores this render's matrix, so a later render that sees it unchanged shows the
            // views' matrices were not put back.
            dh.mcModelViewMatrix = e.getModelViewMatrix();
        });
        frames(1);
        // Sodium's terrain setup ran once per view at each view's camera position.
        assertEquals(seen.stream().map(v -> new Vector3d(v.pos().x, v.pos().y, v.pos().z)).toList(), sodiumCam);
        // With Sodium the views keep the main occlusion graph instead of their own.
        assertTrue(seen.stream().allMatch(v -> v.graph() == before.get(0)));
        assertSame(mainPos, sodium.updatedFor);
        assertSame(mainMv, dhSeen.get(0));
    }

    @Test
    void shaderPackViewsKeepOwnHistoryAndCounter() {
        // Needs a real OpenGL context for texture reads and writes; without a display or window
        // the test is skipped.
        Assumptions.assumeTrue(glfwInit(), "no display");
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        long window = glfwCreateWindow(16, 16, "", 0, 0);
        Assumptions.assumeTrue(window != 0, "no OpenGL");
        glfwMakeContextCurrent(window);
        GL.createCapabilities();
        GlStateManager.contextChanged();
        try {
            start(null, "iris");
            // A 2x2 RGBA8 target serves as the pack's only colour target; pixel() fills and reads
            // it.
            var target = new RenderTarget(InternalTextureFormat.RGBA8, PixelFormat.RGBA, PixelType.UNSIGNED_BYTE, 2, 2);
            Iris.getPipelineManager().pipeline = new IrisRenderingPipeline(new RenderTargets(new RenderTarget[] {target},
                    Map.of(0, new RenderTargetSettings(false))), null);
            Iris.currentPackName = "pack";
            int tex = target.getMainTexture();
            // The main picture starts filled with 1.
            pixel(tex, 1);
            // The test plays the pack: each render starts a frame and draws.
            List<int[]> renders = new ArrayList<>(); // counter, colour found, clock's last start
            // And Iris's camera tracker and previous matrix, hooked as the mixins do.
            class Tracker implements IrisCompat.CameraTrackerAccess {
                Vector3d prev = new Vector3d(), cur = prev, prevU = new Vector3d(0, 100, 0), curU = prevU;
                /**
                 * capture and restore swap all four tracked vectors together, matching how
                 * IrisCompat saves and puts back the tracker.
                 */
                public Vector3d[] ralronia$capture() { return new Vector3d[] {prev, cur, prevU, curU}; }
                public void ralronia$restore(Vector3d[] s) { prev = s[0]; cur = s[1]; prevU = s[2]; curU = s[3]; }
                public Vector3d ralronia$current() { return cur; }
                public Vector3d ralronia$currentUnshifted() { return curU; }
                public void ralronia$setCurrent(Vector3d c, Vector3d u) { cur = c; curU = u; }
                public void ralronia$setPrevious(Vector3d p, Vector3d u) { prev = p; prevU = u; }
                void update(Vec3 p) {
                    // The before and after hooks surround the shift from current to previous, as
                    // the tracker's update would.
                    IrisCompat.trackerBeforeUpdate(this);
                    prev = cur; prevU = curU; cur = new Vector3d(p.x, p.y, p.z); curU = cur.add(0, 100, 0, new Vector3d());
                    IrisCompat.trackerAfterUpdate(this);
                }
            }
            var tracker = new Tracker();
            var mat = new Matrix4f();
            // Key object under which previousMatrix keeps its stored matrices.
            Object holder = new Object();
            List<Object[]> iris = new ArrayList<>(); // positions, matrix, previous
            on(e -> {
                if (e.getStage() != Stage.AFTER_SKY) return;
                tracker.update(e.getCamera().getPosition());
                mat.set(e.getModelViewMatrix());
                // Records the tracker's vectors after this update, a copy of the model-view, and
                // what previousMatrix returns for it.
                iris.add(new Object[] {tracker.ralronia$capture(), new Matrix4f(mat), IrisCompat.previousMatrix(holder, () -> mat)});
                int n = renders.size();
                var last = (OptionalLong) field(SystemTimeUniforms.TIMER, "lastStartTime");
                // Before this render begins its frame: the counter value, the colour found in the
                // target, and the timer's last start, or -1.
                renders.add(new int[] {(int) field(SystemTimeUniforms.COUNTER, "count"), pixel(tex, -1), (int) last.orElse(-1)});
                // Starting the timer's frame with the render's index lets a later render tell
                // whose start it sees.
                SystemTimeUniforms.TIMER.beginFrame(n);
                SystemTimeUniforms.COUNTER.beginFrame();
                // Each render paints 10, 11 or 12 by its index modulo 3, so a later render's
                // reading shows whose picture was restored.
                pixel(tex, 10 + n % 3);
            });
            frames(1);
            g.mc.player.moveTo(0.6, 64, 0.6, 4, 31);
            frames(1);
            // Per frame: two views, own counter and picture (main's at first), then main, its own back.
            int c = renders.get(2)[0];
            // Colour column traced: renders 0 to 2 find the main's 1; in frame two render 3 finds
            // 10 from render 0, render 4 finds 11 from render 1, and the main render finds its own
            // 12. The views' counters run on their own series while the main one goes from c to c
            // + 1.
            int[][] want = {{c + 360_360, 1, -1}, {c + 360_361, 1, 0}, {c, 1, -1}, {c + 360_361, 10, 2}, {c + 360_362, 11, 3}, {c + 1, 12, 2}};
            assertArrayEquals(want, renders.toArray());
            // Previous camera = render from[i]'s: a view's first is its own, then its last; main's put back.
            int[] from = {0, 1, -1, 0, 1, 2};
            for (int i = 0; i < 6; i++) {
                Object[] r = iris.get(i);
                var s = (Vector3d[]) r[0];
                var was = from[i] < 0 ? new Vector3d() : ((Vector3d[]) iris.get(from[i])[0])[1];
                assertEquals(was, s[0]);
                assertEquals(was.add(0, 100, 0, new Vector3d()), s[2]);
                // Previous matrix: none for main; a view's current at first, then its own last.
                if (i % 3 == 2) assertNull(r[2]);
                else assertEquals(iris.get(i % 3)[1], r[2]);
            }
            // The first draw gets a copy, not the stored matrix.
            assertNotSame(iris.get(0)[2], iris.get(3)[2]);
        } finally {
            // Clears GL capabilities and the window so later tests run without this context.
            GL.setCapabilities(null);
            glfwDestroyWindow(window);
            GlStateManager.contextChanged();
        }
    }

    @Test
    void viewsOnlyForTheNearestTwoEligiblePortals() {
        start(null);
        var st = Blocks.STONE.defaultBlockState();
        // Walls for the extra wall portals: one beside the player, one 50 blocks north, one at x
        // 400.
        g.fill(-1, 64, 1, -1, 65, 1, st);
        g.fill(0, 65, -50, 0, 66, -50, st);
        g.fill(400, 64, 0, 400, 65, 0, st);
        interface Spawn { void at(int x, int y, int z, Direction f, String c, boolean t); }
        Spawn s = (x, y, z, f, c, t) -> PortalHelper.spawnPortal(g.level, new BlockPos(x, y, z), f,
                f == Direction.UP ? Direction.SOUTH : Direction.UP, new PortalInfo("d", c, t), 1, 2, false);
        // Pairs: C near, D on the wall; K, F far north; N, its exit far east.
        s.at(0, 63, 2, Direction.UP, "e", true);
        s.at(3, 65, 5, Direction.NORTH, "e", false);
        s.at(-1, 64, 1, Direction.SOUTH, "f", true);
        s.at(0, 65, -50, Direction.SOUTH, "f", false);
        s.at(1, 63, 1, Direction.UP, "h", true);
        s.at(400, 64, 0, Direction.EAST, "h", false);
        g.tick(2);
        Map<String, PortalPlacement> m = new HashMap<>();
        // Keys are channel name followed by isTypeA, such as "etrue".
        for (var p : ClientPortalCache.all()) m.put(p.info.channelName + p.info.isTypeA, p);
        frames(2);
        // Eligible, nearest first: C, B, A, D. K (seen from behind) and N (exit chunk not on the client) are nearer.
        assertTrue(textureFor(m.get("etrue")) >= 0 && textureFor(m.get("cfalse")) >= 0);
        for (var k : "ctrue efalse ftrue htrue".split(" ")) assertEquals(-1, textureFor(m.get(k)), k);
        // Facing north: F, 49.5 blocks off, is the only portal in view.
        g.mc.player.moveTo(0.5, 64, 0.5, 180, 0);
        frames(2);
        // Though the only portal in view, F gets no texture.
        assertEquals(-1, textureFor(m.get("ffalse")));
    }

    /** Fills the texture, or with -1 reads a pixel. */
    static int pixel(int tex, int rgba) {
        // The same int fills all four slots, so a value written and read back compares equal
        // whatever the byte order.
        int[] px = {rgba, rgba, rgba, rgba};
        glBindTexture(GL_TEXTURE_2D, tex);
        // With -1 the whole 2x2 texture is read into px, and px[0] is the first pixel; otherwise
        // the fill value comes back.
        if (rgba == -1) glGetTexImage(GL_TEXTURE_2D, 0, GL_RGBA, GL_UNSIGNED_BYTE, px);
        else glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, 2, 2, GL_RGBA, GL_UNSIGNED_BYTE, px);
        return px[0];
    }
}
