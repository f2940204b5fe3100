/*
 * Runs client frames and checks the recorded draw calls, filtered by shader or render-type name.
 * Vertex colours, positions and uniforms are compared with values worked out for the held gun, the
 * grabbed block, the shot and the portals. The last test checks that translation keys, sounds,
 * textures, models, blockstates, shaders and access transformer lines named by the code exist and
 * parse. game() clears the client-side static caches before building each client, so one test's
 * state does not carry into the next.
 */
package com.ralronia;

import static com.mojang.blaze3d.platform.GlStateManager.*;
import static com.ralronia.TestGame.*;
import static com.ralronia.registry.ModRegistry.*;
import static net.minecraft.core.registries.Registries.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.*;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.systems.RenderSystem.Draw;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData.Vertex;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralronia.client.*;
import com.ralronia.client.render.*;
import com.ralronia.config.RalroNiaConfig;
import com.ralronia.item.GunData;
import com.ralronia.portal.*;
import java.io.*;
import java.util.*;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import net.minecraft.client.*;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.*;
import net.minecraft.world.item.*;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Loader;

/** The renderers as a client frame runs them; the mod's resources. */
class RenderTest {

    static TestGame game(String toml, float yRot) {
        // Clears client, view and grab state held in statics before the new client starts.
        ClientState.reset();
        PortalViewRenderer.clear();
        GrabHelper.clear();
        TestGame g = client(toml);
        g.room();
        g.join(0.5, 64, 2.5, yRot, 0);
        // The gun goes to both the client and the server player, so held-item rendering and
        // server-side actions see the same item.
        give(g.mc.player, gun("Chell"));
        give(g.server.getPlayerList().getPlayers().get(0), gun("Chell"));
        return g;
    }

    static List<Draw> frame(TestGame g, String name) {
        RenderSystem.clearDraws();
        g.mc.runFrame(0);
        // Matches a prefix of the shader name, or of the render type's text when there is no
        // shader, so "ralronia:portal" also takes "ralronia:portal_fancy".
        return RenderSystem.draws().stream().filter(d -> String.valueOf(d.shader() != null ? d.shader().getName() : d.renderType())
                .startsWith(name)).toList();
    }

    static List<Vertex> verts(List<Draw> ds) {
        return ds.stream().flatMap(d -> d.mesh().vertices().stream()).toList();
    }

    static int colours(List<Draw> ds, int argb) {
        // Asserts every vertex has the given colour and returns how many there are; an empty list
        // passes with 0.
        verts(ds).forEach(v -> assertEquals(argb, v.color));
        return verts(ds).size();
    }

    static void press(TestGame g, KeyMapping k) {
        // Held down for one tick and released on the next, so both press and release handlers run.
        k.setDown(true);
        g.tick(1);
        k.setDown(false);
        g.tick(1);
    }

    static int colour(TestGame g, boolean a) {
        ChannelInfo ch = PortalSavedData.lookupChannel(g.server, "Global", "Chell");
        // The channel's RGB colour with alpha forced to 0xFF, matching the vertex colours drawn.
        return 0xFF000000 | (a ? ch.colourA : ch.colourB);
    }

    /** Body-to-barrel distance (vertices 0-23, 48-71). */
    static double barrel(TestGame g) {
        List<Vertex> v = verts(frame(g, "entity_cutout"));
        // Distance between the mean positions of the two vertex groups.
        return mean(v.subList(0, 24)).distance(mean(v.subList(48, 72)));
    }

    static Vector3f mean(List<Vertex> vs) {
        Vector3f m = new Vector3f();
        vs.forEach(v -> m.add(v.x, v.y, v.z));
        return m.div(vs.size());
    }

    @Test
    void heldGunTintedKickedAndNudged() throws Exception {
        TestGame g = game(null, 0);
        // The gun's model is made at the client's resource load, and anew on each reload.
        Object renderer = net.neoforged.neoforge.client.extensions.common.IClientItemExtensions.of(PORTAL_GUN.get()).getCustomRenderer();
        // The renderer's model is read by reflection to compare instances across a reload.
        var model = RalroNiaItemRenderer.class.getDeclaredField("model");
        model.setAccessible(true);
        Object first = model.get(renderer);
        g.mc.reloadResourcePacks();
        assertNotNull(first);
        assertNotSame(first, model.get(renderer));
        // The glow draw takes side A's colour by default; setting last-fired to false switches it
        // to B's.
        colours(frame(g, "eyes"), colour(g, true));
        g.mc.player.getMainHandItem().set(GUN_DATA.get(), GunData.global("Chell").withLastFired(false));
        colours(frame(g, "eyes"), colour(g, false));
        give(g.mc.player, new ItemStack(PORTAL_GUN.get()));
        // A gun without gun data glows black at full alpha.
        colours(frame(g, "eyes"), 0xFF000000);
        List<Vertex> rest = verts(frame(g, "entity_cutout"));
        // In first person the muzzle end (the core) lies from the body into the screen.
        assertTrue(mean(verts(frame(g, "eyes")).subList(0, 24)).sub(mean(rest.subList(0, 24))).normalize().z < -0.9);
        // The GUI draw fits its 16 x 16 slot (±0.5 before the GUI's scale by 16).
        RenderSystem.clearDraws();
        // An immediate buffer source with a 64 KiB builder renders the GUI draw directly into
        // recorded draws.
        MultiBufferSource.BufferSource b = MultiBufferSource.immediate(new ByteBufferBuilder(1 << 16));
        new ItemRenderer().renderStatic(null, g.mc.player.getMainHandItem(), ItemDisplayContext.GUI, false, new PoseStack(), b, null, 0, 0, 0);
        b.endBatch();
        verts(RenderSystem.draws()).forEach(x -> assertTrue(Math.abs(x.x) <= 0.5 && Math.abs(x.y) <= 0.5));
        // Releasing the reset key nudges the hand -15: 0.06 up, halved by the first-person scale.
        press(g, ClientEvents.KEY_RESET);
        List<Vertex> v = verts(frame(g, "entity_cutout"));
        // Each of the 144 vertices is exactly 0.03 higher than in the rest frame.
        for (int i = 0; i < 144; i++) assertEquals(0.03, v.get(i).y - rest.get(i).y, 1e-4);
        // Two ticks after firing the barrel is back 0.6 * 0.86 (0.8625 at rest), halved likewise.
        press(g, g.mc.options.keyAttack);
        assertEquals(0.1785, barrel(g), 1e-3);
    }

    @Test
    void grabbedBlockWithLightning() {
        TestGame g = game(null, 0);
        press(g, ClientEvents.KEY_GRAB);
        // The grabbed block draws 24 vertices in the block atlas render type.
        assertEquals(24, verts(frame(g, "entity_cutout_no_cull(minecraft:textures/atlas/blocks.png)")).size());
        // Its lightning draws 120 vertices, all in the same fixed colour.
        assertEquals(120, colours(frame(g, "lightning"), 0xC8D9F4FF));
        // At the held kick (recoil 1 from firingTime 4) each prong's tip (its +x face) meets a bolt's start: prongs
        // 0, 135, -135° meet bolts 0, -135, 135°.
        g.tick(4);
        List<Vertex> c = verts(frame(g, "entity_cutout_no_cull(ralronia")), l = verts(frame(g, "lightning"));
        // j goes 0, 80, 40 as i goes 0 to 2, so prong i (vertices 88 + 24i to 91 + 24i) is matched
        // with the bolt whose vertices j and j + 3 give its start.
        for (int i = 0, j = 0; i < 3; j = 40 * (2 - i++)) assertEquals(0, mean(c.subList(88 + 24 * i, 92 + 24 * i)).distance(mean(List.of(l.get(j), l.get(j + 3)))), 1e-4);
    }

    @Test
    void shotSixCubesAtOneFifthAlpha() {
        // Yaw -90 faces the player along +x.
        TestGame g = game(null, -90);
        press(g, g.mc.options.keyAttack);
        // Six cubes of 24 vertices; subtracting 0xCC000000 leaves alpha 0x33, one fifth of 0xFF.
        assertEquals(144, colours(frame(g, "lightning"), colour(g, true) - 0xCC000000));
        // Ticks 2-6: the cubes' first corners turn about the shot, 0.15 up, shifted right, ahead and down up to tick 5.
        int[] s = {12, 14, 11, 8, 4, 6, 15, 12, 13, 7, 5, 6, 9, 10, 4, 3, 1, 4};
        // For each rendered entity but the player, frames are checked and ticks advanced until its
        // tickCount reaches 7.
        for (var p : g.mc.level.entitiesForRendering()) for (; p != g.mc.player && p.tickCount < 7; g.tick(1)) {
            List<Vertex> v = verts(frame(g, "lightning"));
            // f is 1 at spawn and falls to 0 at tick 5, fading the offset from the shot.
            float f = Math.max(0, 1 - p.tickCount / 5f), a[] = new float[18];
            // Camera position minus the offset shot position, so a camera-relative vertex plus o
            // lands on the rotated corner.
            var o = g.mc.gameRenderer.getMainCamera().getPosition().subtract(p.xo + .55 * f, p.yo + .15 - .4 * f, p.zo + .55 * f);
            // Each digit of the string times 0.7853982 gives a starting angle, and each tick adds
            // rate/20.
            for (int i = 0; i < 18; i++) a[i] = ("000011101000101011".charAt(i) - 48) * .7853982f + p.tickCount * s[i] / 20f;
            for (int i = 0; i < 18; i += 3) {
                // Vertex i * 8 for i = 0, 3, 6 and onward is vertex 0, 24, 48 and onward, the
                // first corner of each cube.
                Vertex c = v.get(i * 8);
                // The first three cubes' corners are (1, -1, 1)/32, the rest /16, rotated with Z,
                // Y, X angles taken in that order.
                assertEquals(0, new Quaternionf().rotationZYX(a[i + 2], a[i + 1], a[i]).transform(new Vector3f(1, -1, 1).div(i < 9 ? 32 : 16))
                        .sub(c.x, c.y, c.z).distance((float) o.x, (float) o.y, (float) o.z), 1e-4);
            }
        }
    }

    static void portal(TestGame g, boolean a) {
        PortalHelper.spawnPortal(g.level, new BlockPos(a ? -2 : 2, 65, 5), Direction.NORTH, Direction.NORTH,
                new PortalInfo("Global", "Chell", a).setColour(colour(g, a) & 0xFFFFFF), 1, 2, false);
        g.tick(10);
    }

    static void uniform(Draw d, String name, float... v) {
        // Compares the named uniform's values within 1e-4, naming the uniform on failure.
        assertArrayEquals(v, d.uniforms().get(name), 1e-4f, name);
    }

    static void tex(Draw d, String name) {
        assertEquals("ralronia:textures/block/" + name + ".png", "" + d.textureLocations()[0]);
    }

    static List<Draw> face(TestGame g, double z, float yRot, String channel) {
        // Each call hands the player a gun of the given channel before moving, so the outline
        // checks follow the held channel.
        give(g.mc.player, gun(channel));
        g.mc.player.moveTo(0.5, 64, z, yRot, 0);
        g.tick(1);
        return frame(g, "ralronia:portal");
    }

    /**
     * Filled by the AFTER_TRANSLUCENT_BLOCKS listener with the GL state and shader colour seen
     * there.
     */
    static String after;

    @Test
    void portalsRimsHolesMembranesOutlines() {
        TestGame g = game(null, 0);
        // State left before the portals' stage is back to the defaults at the next.
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, e -> {
            if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                // Leaves deliberately odd blend, depth, cull and blend-factor values before the
                // portals' stage.
                blend = true; depthTest = depthMask = cull = false; srcRgb = dstRgb = 0;
                RenderSystem.setShaderColor(0, 0, 0, 0);
            } else if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)
                after = List.of(blend, depthTest, depthMask, cull, srcRgb, dstRgb) + Arrays.toString(RenderSystem.getShaderColor());
        });
        portal(g, true);
        int c = colour(g, true), dark = 0xFF000000;
        List<Draw> ds = frame(g, "ralronia:portal");
        // A single portal with no pair draws twice: a coloured pass, then a pass with Pass = 1 and
        // culling off.
        assertEquals(2, ds.size());
        uniform(ds.get(0), "PortalColor", (c >> 16 & 255) / 255f, (c >> 8 & 255) / 255f, (c & 255) / 255f);
        uniform(ds.get(1), "Pass", 1);
        assertFalse(ds.get(1).cull());
        portal(g, false);
        ds = frame(g, "ralronia:portal");
        // Once paired, the portals draw six times.
        assertEquals(6, ds.size());
        uniform(ds.get(3), "ScreenSize", 960, 540);
        // The view hole samples a texture created after the main render target's colour texture.
        assertTrue(ds.get(3).textures()[0] > g.mc.getMainRenderTarget().getColorTextureId());
        uniform(ds.get(4), "CloseAlpha", 0);

        g.mc.options.graphicsMode().set(GraphicsStatus.FAST);
        assertEquals(2, frame(g, "ralronia:portal_fancy").size());
        // Without the view shader the hole takes the fog colour.
        PortalShaders.view = null;
        RenderSystem.setShaderFogColor(0.2f, 0.4f, 0.6f, 1);
        ds = frame(g, "position_color");
        PortalShaders.view = g.loader.shaders.shaders.get(2);
        // The fog colour gives 0.2, 0.4 and 0.6 times 255 = 0x33, 0x66 and 0x99; 104 vertices
        // carry it.
        assertEquals(104, colours(ds, 0xFF336699));

        // Plain rims, over a dark membrane where no view is drawn.
        RalroNiaConfig.FANCY_PORTALS.set(false);
        RalroNiaConfig.SEE_THROUGH_PORTALS.set(false);
        // Dark is each RGB byte of c scaled by 0.45 and truncated, over alpha 0xFF.
        for (int s = 0; s < 24; s += 8) dark |= (int) ((c >> s & 255) * 0.45f) << s;
        ds = frame(g, "ralronia:portal");
        assertEquals(4, ds.size());
        tex(ds.get(0), "portalclose");
        colours(ds.subList(0, 1), dark);
        tex(ds.get(1), "portalopen");
        // From behind: the held gun's own portals as outlines through blocks.
        ds = face(g, 7.5, 180, "Chell");
        assertEquals(2, ds.size());
        tex(ds.get(0), "portaloutline");
        // Outlines draw with depth testing off so they show through blocks.
        assertFalse(ds.get(0).depthTest());
        RalroNiaConfig.FANCY_PORTALS.set(true);
        tex(frame(g, "ralronia:portal").get(0), "portaloutlinefancy");
        // A gun of another channel shows no outlines for these portals.
        assertEquals(0, face(g, 7.5, 180, "Atlas").size());
        // Facing away: frustum-culled unless the held gun's own.
        assertEquals(0, face(g, 2.5, 180, "Atlas").size());
        // Blending off, depth test and mask on, culling on, blend factors 770 and 771
        // (GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA), and a white shader colour: the portals' stage
        // put back the defaults.
        assertEquals("[false, true, true, true, 770, 771][1.0, 1.0, 1.0, 1.0]", after);
        assertEquals(4, face(g, 2.5, 180, "Chell").size());
    }

    static InputStream res(String path) {
        return RenderTest.class.getResourceAsStream("/assets/ralronia/" + path);
    }

    static JsonObject json(String path) {
        return JsonParser.parseReader(new InputStreamReader(res(path))).getAsJsonObject();
    }

    static Set<String> ids(Object registry) {
        // Paths of all ids in the given registry, without namespace.
        return Set.copyOf(Loader.REGISTRY.get(registry).keySet().stream().map(id -> id.getPath()).toList());
    }

    static void png(String path) throws IOException {
        // ImageIO returns null for data it cannot decode, so a missing or unreadable texture fails
        // with its path.
        assertNotNull(ImageIO.read(res("textures/" + path.replace("ralronia:", "") + ".png")), path);
    }

    @Test
    void resourcesTheCodeNamesExistAndParse() throws Exception {
        TestGame g = client(null);
        assertTrue(new String(RenderTest.class.getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes())
                .contains("modId = \"ralronia\""));
        Set<String> keys = new HashSet<>();
        ids(ITEM).forEach(id -> keys.add("item.ralronia." + id));
        ids(BLOCK).forEach(id -> keys.add("block.ralronia." + id));
        keys.add(TAB.get().getDisplayName().getString());
        g.loader.keyMappings.mappings.forEach(k -> keys.addAll(List.of(k.getName(), k.getCategory())));
        g.loader.container.configs.forEach(c -> c.getSpec().values.forEach(v -> keys.add(v.translation)));
        // Keys left after removing those in en_us.json are missing translations; the set must end
        // empty.
        keys.removeAll(json("lang/en_us.json").keySet());
        assertEquals(Set.of(), keys);

        JsonObject sounds = json("sounds.json");
        // sounds.json lists exactly the registered sound events.
        assertEquals(ids(SOUND_EVENT), sounds.keySet());
        for (String e : sounds.keySet())
            for (JsonElement f : sounds.getAsJsonObject(e).getAsJsonArray("sounds"))
                assertEquals("OggS", new String(res("sounds/" + f.getAsString().substring(9) + ".ogg").readNBytes(4)));

        for (String t : ("model/pg model/pg_glow block/portalopen block/portalclose block/portaloutline "
                + "block/portaloutlinefancy overlay/lempty overlay/lfull overlay/rempty overlay/rfull").split(" ")) png(t);
        for (String item : ids(ITEM))
            for (var t : json("models/item/" + item + ".json").getAsJsonObject("textures").entrySet())
                png(t.getValue().getAsString());
        ids(BLOCK).forEach(b -> json("blockstates/" + b + ".json"));

        // The three shaders loaded through the resource provider; their inputs are their formats' elements.
        assertEquals(3, g.loader.shaders.shaders.size());
        for (var sh : g.loader.shaders.shaders)
            assertEquals(Set.copyOf(sh.getVertexFormat().getElementAttributeNames()), Set.copyOf(Pattern.compile("\nin \\w+ (\\w+);")
                    .matcher(new String(res("shaders/core/" + sh.getName().substring(9) + ".vsh").readAllBytes()))
                    .results().map(m -> m.group(1)).toList()));

        // Each access transformer line names a class and a field, or a method with its descriptor, that the stand-in has.
        for (String line : new String(RenderTest.class.getResourceAsStream("/META-INF/accesstransformer.cfg").readAllBytes()).split("\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] p = line.split(" ");
            // The first word must be public or public-f.
            assertTrue(Set.of("public", "public-f").contains(p[0]), line);
            Class<?> c = Class.forName(p[1]);
            // A name without a parenthesis must be a declared field; otherwise name plus JVM
            // descriptor must match a declared method.
            if (!p[2].contains("(")) c.getDeclaredField(p[2]);
            else assertTrue(Arrays.stream(c.getDeclaredMethods()).anyMatch(m -> p[2].equals(m.getName()
                    + java.lang.invoke.MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString())), line);
        }
    }
}
