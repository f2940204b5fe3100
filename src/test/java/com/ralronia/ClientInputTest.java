/*
 * Drives a TestGame client through its real tick and frame loop to check the mod's client side:
 * registrations at start, how presses become KeyEvent payloads, zoom's FOV and mouse scaling,
 * portal ambience sounds, and the reset on logout. Presses go through KeyMapping.set, so they take
 * the game's own input path. Results are read from Network.LOG, the sound manager's played list
 * and ClientState. Both lists are read whole, so checks count everything sent or played earlier in
 * the test.
 */
package com.ralronia;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ralronia.client.*;
import com.ralronia.client.model.RalroNiaModel;
import com.ralronia.client.render.*;
import com.ralronia.client.sound.PortalAmbienceSound;
import com.ralronia.network.PortalNetwork;
import com.ralronia.portal.PortalPlacement;
import com.ralronia.registry.*;
import java.util.*;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.*;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.gui.*;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Network;

/** Client start, input and zoom, ambience and logout. */
class ClientInputTest {
    static final InputConstants.Type MOUSE = InputConstants.Type.MOUSE, KEY = InputConstants.Type.KEYSYM;
    /**
     * Mouse buttons 0, 1 and 2 are the left, right and middle buttons.
     */
    static final InputConstants.Key ATTACK = MOUSE.getOrCreate(0), USE = MOUSE.getOrCreate(1), MIDDLE = MOUSE.getOrCreate(2),
            R = KEY.getOrCreate(GLFW.GLFW_KEY_R), G = KEY.getOrCreate(GLFW.GLFW_KEY_G);

    /**
     * Lists the event numbers of client-to-server KeyEvent payloads, in the order they were sent.
     */
    static List<Integer> sent() {
        return Network.LOG.stream().filter(d -> d.toServer() && d.payload() instanceof PortalNetwork.KeyEvent)
                .map(d -> ((PortalNetwork.KeyEvent) d.payload()).event()).toList();
    }

    /**
     * Holds the key for the given number of ticks, then releases it and ticks once more so the
     * release is seen.
     */
    static void press(TestGame g, InputConstants.Key k, int ticks) {
        KeyMapping.set(k, true);
        g.tick(ticks);
        KeyMapping.set(k, false);
        g.tick(1);
    }

    /**
     * Counts activation sounds played so far, one for each equip the client noticed.
     */
    static long equips(TestGame g) {
        return g.mc.getSoundManager().playedSounds().stream().filter(s -> s.getLocation().equals(ModSounds.ACTIVATION.getId())).count();
    }

    /** The level's FOV in a frame. */
    static double fov(TestGame g) {
        // A frame at partial tick 0 updates the renderer before its FOV is read.
        g.mc.runFrame(0);
        return g.mc.gameRenderer.getFov(g.mc.gameRenderer.getMainCamera(), g.mc.getTimer().getGameTimeDeltaPartialTick(true), true);
    }

    @Test
    void clientStartRegistersEverything() {
        TestGame g = TestGame.client(null);
        // The three mod key mappings must appear in the options' list.
        assertTrue(List.of(g.mc.options.keyMappings).containsAll(List.of(ClientEvents.KEY_GRAB, ClientEvents.KEY_RESET, ClientEvents.KEY_ZOOM)));
        var ctx = new EntityRendererProvider.Context(new BlockRenderDispatcher(), g.mc.getEntityModels());
        assertNotNull(ctx.bakeLayer(RalroNiaModel.LAYER));
        var r = EntityRenderers.createEntityRenderers(ctx);
        assertInstanceOf(PortalProjectileRenderer.class, r.get(ModRegistry.PORTAL_PROJECTILE.get()));
        assertInstanceOf(GrabbedBlockRenderer.class, r.get(ModRegistry.GRABBED_BLOCK.get()));
        var layers = new ArrayList<>(g.mc.gui.layers.keySet());
        // The indicator layer must sit directly after the crosshair layer.
        assertEquals(layers.indexOf(VanillaGuiLayers.CROSSHAIR) + 1, layers.indexOf(RalroNia.id("indicator")));
        assertEquals(List.of(PortalShaders.fancy, PortalShaders.tex, PortalShaders.view), g.loader.shaders.shaders);
        var c = g.loader.container;
        var screen = assertInstanceOf(ConfigurationScreen.class, c.getCustomExtension(IConfigScreenFactory.class).get().createScreen(c, null));
        assertSame(c, screen.mod);
        var ext = IClientItemExtensions.of(TestGame.gun("Chell"));
        assertInstanceOf(RalroNiaItemRenderer.class, ext.getCustomRenderer());
        // Each call returns the same renderer instance.
        assertSame(ext.getCustomRenderer(), ext.getCustomRenderer());
        // The arm pose comes out the same even with null arguments and an empty stack.
        assertEquals(HumanoidModel.ArmPose.BOW_AND_ARROW, ext.getArmPose(null, null, ItemStack.EMPTY));
    }

    @Test
    void mouseAndKeysDriveTheGun() {
        TestGame g = IndicatorTest.game(null);
        // Both sides start empty-handed, so the gun given after a tick is a change the client
        // plays one activation sound for.
        TestGame.give(g.mc.player, ItemStack.EMPTY);
        TestGame.give(IndicatorTest.sp(g), ItemStack.EMPTY);
        List<InputEvent.InteractionKeyMappingTriggered> seen = new ArrayList<>();
        // The true argument receives cancelled events as well, so every triggered interaction is
        // recorded.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, InputEvent.InteractionKeyMappingTriggered.class, seen::add);
        g.tick(1);
        TestGame.give(g.mc.player, TestGame.gun("Chell"));
        g.tick(3);
        press(g, ATTACK, 1);
        assertEquals(18f, ClientState.handNudge, 1e-4f);
        press(g, USE, 10);
        press(g, MIDDLE, 1);
        press(g, G, 1);
        // Four presses give three payloads.
        assertEquals(List.of(3, 4, 5), sent());
        // Each triggered interaction was cancelled without a hand swing, so vanilla's attack and
        // use never ran.
        assertTrue(seen.size() > 3 && seen.stream().allMatch(e -> e.isCanceled() && !e.shouldSwingHand()));
        assertEquals(1, equips(g));
        // Zoom (the middle press above): the view and the mouse narrow over five ticks.
        assertTrue(ClientState.zoom);
        g.tick(4);
        assertEquals(7, fov(g), 1e-3);
        // The hand pass (the projection a frame leaves set) keeps its FOV.
        assertEquals(70, Math.toDegrees(2 * Math.atan(1 / RenderSystem.getProjectionMatrix().m11())), 1e-3);
        double yaw = g.mc.player.getYRot();
        g.mc.mouseHandler.onMove(100, 0);
        g.mc.runFrame(0);
        // Expected turn for a 100-pixel move: 0.05 × 0.6 + 0.2 = 0.23, cubed ≈ 0.01217, times 8,
        // 0.15 and 100 gives about 1.46 degrees.
        assertEquals(100 * 0.15 * 8 * Math.pow(0.05 * 0.6 + 0.2, 3), g.mc.player.getYRot() - yaw, 1e-3);
        // Without a gun, zoom ends and the FOV must rise on each of five ticks until it reaches
        // 70.
        TestGame.give(g.mc.player, ItemStack.EMPTY);
        double last = 7;
        for (int i = 0; i < 5; i++) {
            g.tick(1);
            assertTrue(fov(g) > last);
            last = fov(g);
        }
        assertEquals(70, last, 1e-3);
    }

    @Test
    void resetKeyAndWhenNothingActs() {
        TestGame g = IndicatorTest.game(null);
        // With R held, attack and use send different codes from the later bare R press.
        KeyMapping.set(R, true);
        press(g, ATTACK, 1);
        press(g, USE, 1);
        KeyMapping.set(R, false);
        g.tick(1);
        press(g, R, 1);
        assertEquals(List.of(1, 2, 0), sent());
        // An open screen, spectator mode and an empty hand each stop the keys below from sending
        // anything, so the list at the end is unchanged.
        g.mc.setScreen(new ConfigurationScreen(g.loader.container, null));
        press(g, MIDDLE, 1);
        press(g, G, 1);
        g.mc.setScreen(null);
        g.mc.player.spectatorMode = true;
        press(g, ATTACK, 1);
        press(g, MIDDLE, 1);
        g.mc.player.spectatorMode = false;
        TestGame.give(g.mc.player, ItemStack.EMPTY);
        press(g, ATTACK, 1);
        // Without a gun, attack is left to vanilla, so the player swings.
        assertTrue(g.mc.player.swinging);
        press(g, R, 1);
        press(g, MIDDLE, 1);
        assertEquals(List.of(1, 2, 0), sent());
        assertFalse(ClientState.zoom);
        // With the equip sound turned off, equipping must not add an activation sound.
        com.ralronia.config.RalroNiaConfig.EQUIP_ITEM_SOUND.set(false);
        long n = equips(g);
        TestGame.give(g.mc.player, TestGame.gun("Chell"));
        g.tick(1);
        assertEquals(n, equips(g));
    }

    @Test
    void portalAmbienceAndLogout() {
        TestGame g = IndicatorTest.game(null);
        var a = IndicatorTest.portal(g, true, 0);
        IndicatorTest.portal(g, false, 3);
        g.tick(3);
        var sounds = g.mc.getSoundManager();
        List<SoundInstance> amb = sounds.playedSounds().stream().filter(s -> s instanceof PortalAmbienceSound).toList();
        // Positions are compared as strings: one ambience sound for each cached portal, at its
        // centre and in cache order.
        assertEquals(ClientPortalCache.all().stream().map(p -> p.geometry.center().toString()).toList(),
                amb.stream().map(s -> new Vec3(s.getX(), s.getY(), s.getZ()).toString()).toList());
        PortalPlacement.find(g.level, a).remove(g.level, null);
        g.tick(2);
        // Removing a portal starts no new ambience sound.
        assertEquals(amb, sounds.playedSounds().stream().filter(s -> s instanceof PortalAmbienceSound).toList());
        // Of the two sounds, only the first has stopped.
        assertEquals(List.of(false, true), amb.stream().map(sounds::isActive).toList());
        // Logout resets the client: state, caches, indicators.
        g.mc.runFrame(0);
        // Zoom and the fire press set state that the logout must clear.
        press(g, MIDDLE, 1);
        press(g, ATTACK, 1);
        g.mc.disconnect();
        assertEquals(List.of(), ClientPortalCache.all());
        assertEquals(List.of(false, -1, 0f, 100), List.of(ClientState.zoom, ClientState.zoomCounter, ClientState.handNudge, ClientState.firingTime));
        // Back in, holding the same gun: the client gets it again.
        g.server.getPlayerList().remove(IndicatorTest.sp(g));
        TestGame.give(g.join(0.5, 64, 0.5, 0, 0), TestGame.gun("Chell"));
        g.tick(1);
        g.mc.runFrame(0);
        // Network.LOG spans both sessions, so the count of 2 includes the request from before
        // logout.
        assertEquals(2, Network.LOG.stream().filter(d -> d.payload() instanceof PortalNetwork.RequestIndicator).count());
    }
}
