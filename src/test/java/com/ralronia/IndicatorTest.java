/*
 * Checks how portal-channel state reaches the client as Indicator payloads and how the HUD draws
 * it. game builds a room with both sides holding a Chell gun. Portals are placed directly with
 * spawnPortal. sent reads the network log for indicators sent to one player, and frame renders one
 * frame and returns its recorded blits. The tests cover pushes batched per tick, resending on a
 * change of dimension, forgetting on logout and clearing on stop, and the cases where the HUD is
 * hidden.
 */
package com.ralronia;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralronia.config.RalroNiaConfig;
import com.ralronia.network.PortalNetwork;
import com.ralronia.network.PortalNetwork.Indicator;
import com.ralronia.portal.*;
import com.ralronia.registry.ModRegistry;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import org.junit.jupiter.api.Test;
import standin.Network;

/** Channel state to the client, and the HUD indicator. */
class IndicatorTest {
    /**
     * The indicator for the Chell channel with neither portal present.
     */
    static final Indicator NONE = ind(false, false);

    /**
     * Carries the A colour 0x0582FF and the B colour 0xFFB006 with a presence flag for each.
     */
    static Indicator ind(boolean a, boolean b) { return new Indicator("Global", "Chell", 0x0582FF, a, 0xFFB006, b); }

    static TestGame game(String toml) {
        TestGame g = TestGame.client(toml);
        g.room();
        TestGame.give(g.join(0.5, 64, 0.5, 0, 0), TestGame.gun("Chell"));
        TestGame.give(g.mc.player, TestGame.gun("Chell"));
        return g;
    }

    static ServerPlayer sp(TestGame g) { return g.server.getPlayerList().getPlayers().get(0); }

    static List<Indicator> sent(ServerPlayer p) {
        // Keeps only server-to-client Indicator payloads sent to this exact player, in the order
        // sent.
        return Network.LOG.stream().filter(d -> !d.toServer() && d.player() == p && d.payload() instanceof Indicator)
                .map(d -> (Indicator) d.payload()).toList();
    }

    static PortalInfo portal(TestGame g, boolean a, int x) {
        PortalInfo i = new PortalInfo("Global", "Chell", a);
        // A 1x2 portal facing north on the wall at (x, 65, 5). The test fails if it cannot be
        // placed.
        assertTrue(PortalHelper.spawnPortal(g.level, new BlockPos(x, 65, 5), Direction.NORTH, Direction.UP, i, 1, 2, false));
        return i;
    }

    static List<net.minecraft.client.gui.GuiGraphics.Blit> frame(TestGame g) {
        g.mc.runFrame(0);
        // Renders one frame, then returns the blits that frame's gui graphics recorded.
        return g.mc.lastGuiGraphics().blits();
    }

    @Test
    void changesArePushedOncePerTickToWatchers() {
        TestGame g = game(null);
        ServerPlayer sp = sp(g), other = new ServerPlayer(g.server, g.level, "Other", UUID.randomUUID());
        g.server.getPlayerList().placeNewPlayer(other);
        TestGame.give(other, TestGame.gun("Chell"));
        // The first frame gets the answer NONE from the server.
        g.mc.runFrame(0);
        assertEquals(List.of(NONE), sent(sp));
        PortalInfo a = portal(g, true, 0);
        portal(g, false, 3);
        // Two portals spawned before any tick send nothing yet.
        assertEquals(1, sent(sp).size());
        g.tick(2);
        // The next ticks push one indicator holding both changes.
        assertEquals(List.of(NONE, ind(true, true)), sent(sp));
        PortalPlacement.find(g.level, a).remove(g.level, null);
        g.tick(1);
        assertEquals(ind(false, true), sent(sp).get(2));
        // The other player holds a Chell gun too but never asked from a client frame, so it is
        // sent nothing.
        assertEquals(List.of(), sent(other));
    }

    @Test
    void resentOnDimensionChangeForgottenOnLogoutClearedOnStop() {
        TestGame g = game(null);
        ServerPlayer sp = sp(g);
        g.mc.runFrame(0);
        g.server.getPlayerList().changeDimension(sp, g.server.getLevel(Level.NETHER));
        // A change of dimension sends NONE again.
        assertEquals(List.of(NONE, NONE), sent(sp));
        g.server.getPlayerList().remove(sp);
        ServerPlayer back = new ServerPlayer(g.server, g.level, "Dev", TestGame.DEV);
        g.server.getPlayerList().placeNewPlayer(back);
        portal(g, true, 0);
        g.tick(1);
        // A player who logs back in with the same uuid gets no pushes until it asks again.
        assertEquals(List.of(), sent(back));
        // A change queued but not flushed when the server stops is not pushed by the next server.
        g.mc.runFrame(0);
        portal(g, false, 3);
        g.server.stopServer();
        g = game(null);
        g.mc.runFrame(0);
        g.tick(1);
        // The new game sends only its own first answer, with nothing from the change queued before
        // the stop.
        assertEquals(List.of(NONE), sent(sp(g)));
        // A client without the channel gets nothing.
        sp(g).connection.missingChannels.add(Indicator.TYPE.id());
        portal(g, true, 0);
        g.tick(1);
        // With the channel listed as missing on the connection, the new portal sends nothing
        // beyond the first answer.
        assertEquals(1, sent(sp(g)).size());
    }

    @Test
    void hudDrawsBothHalvesInChannelColours() {
        TestGame g = game("[ralronia]\nralroniaIndicatorSize = 20\n");
        var b = frame(g);
        assertEquals("ralronia:textures/overlay/lempty.png", b.get(0).texture().toString());
        // With no portals, a single empty-state blit is drawn, at y 108.5.
        assertEquals(108.5f, b.get(0).pose().m31());
        portal(g, true, 0);
        g.tick(1);
        b = frame(g);
        assertEquals(2, b.size());
        assertEquals("[ralronia:textures/overlay/lfull.png, ralronia:textures/overlay/rempty.png]", b.stream().map(x -> x.texture()).toList().toString());
        // The A colour 0x0582FF becomes the RGBA tint 0x05/255, 0x82/255, 1, 1.
        assertArrayEquals(new float[] {5 / 255f, 130 / 255f, 1, 1}, b.get(0).color());
        // The B colour 0xFFB006 becomes 1, 0xB0/255, 0x06/255, 1.
        assertArrayEquals(new float[] {1, 176 / 255f, 6 / 255f, 1}, b.get(1).color());
        // Both halves are 54 by 54 at x 213.5, with a size setting of 20.
        for (var x : b) assertEquals(List.of(54, 54, 213.5f), List.of(x.width(), x.height(), x.pose().m30()));
        assertEquals(108f, b.get(0).pose().m31());
        assertEquals(108.5f, b.get(1).pose().m31());
        // The shader colour is set back to white after drawing, so later rendering is not tinted.
        assertArrayEquals(new float[] {1, 1, 1, 1}, RenderSystem.getShaderColor());
    }

    @Test
    void hudHiddenCases() {
        TestGame g = game(null);
        assertEquals(2, frame(g).size());
        RalroNiaConfig.RALRONIA_INDICATOR_SIZE.set(0);
        // A size of 0 turns the HUD off.
        assertEquals(0, frame(g).size());
        RalroNiaConfig.RALRONIA_INDICATOR_SIZE.set(30);
        g.mc.setScreen(new ConfigurationScreen(g.loader.container, null));
        // An open screen hides it, and so does hideGui.
        assertEquals(0, frame(g).size());
        g.mc.setScreen(null);
        g.mc.options.hideGui = true;
        assertEquals(0, frame(g).size());
        g.mc.options.hideGui = false;
        // While the player is grabbing, the HUD is hidden. It returns when the grab ends.
        PortalNetwork.sendGrab(sp(g), sp(g), 2f, true);
        assertEquals(0, frame(g).size());
        PortalNetwork.sendGrab(sp(g), sp(g), 2f, false);
        assertEquals(2, frame(g).size());
        TestGame.give(g.mc.player, new ItemStack(ModRegistry.PORTAL_GUN.get()));
        // A held gun with no data draws nothing.
        assertEquals(0, frame(g).size());
        // Before the first answer: a channel the server never answers.
        sp(g).connection.missingChannels.add(Indicator.TYPE.id());
        TestGame.give(g.mc.player, TestGame.gun("Atlas"));
        // Changing to an Atlas gun needs a new answer, and with the channel missing none comes, so
        // nothing is drawn.
        assertEquals(0, frame(g).size());
    }
}
