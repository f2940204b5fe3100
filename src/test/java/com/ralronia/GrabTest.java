/*
 * Checks the grab key: holding entities and blocks, weight and gun strength limits, taking a grab
 * from another player, the causes of release, landing and reloading of held blocks, and the grab
 * sounds. Each test calls start, which stops any earlier game, builds a fresh room and puts a
 * zombie two blocks ahead. end also runs after every test. press holds the key for one tick and
 * returns what the client sees the player holding, as a server-side entity. played checks the
 * sounds on every server level and clears them, so each call sees only what happened since the
 * last one.
 */
package com.ralronia;

import static org.junit.jupiter.api.Assertions.*;

import com.ralronia.client.ClientEvents;
import com.ralronia.client.ClientState;
import com.ralronia.config.RalroNiaConfig;
import com.ralronia.entity.GrabbedBlockEntity;
import com.ralronia.item.GunData;
import com.ralronia.portal.GrabHelper;
import com.ralronia.registry.ModRegistry;
import com.ralronia.registry.ModSounds;

import java.util.UUID;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Grabbing entities and blocks with the grab key. */
class GrabTest {
    /**
     * null until the first start. release() starts several games in one test, so each start has to
     * stop the previous game.
     */
    TestGame g;
    ServerPlayer p;
    Zombie z;

    /** A fresh game: the player at (0.5, 64, 0.5) facing +z with a gun, a zombie two blocks ahead. */
    void start(float pitch) {
        end();
        g = TestGame.client(null);
        g.room();
        p = g.join(0.5, 64, 0.5, 0, pitch);
        TestGame.give(p, TestGame.gun("Chell"));
        // Both the server player and the client's local player get a gun, so each side sees one
        // held.
        TestGame.give(g.mc.player, TestGame.gun("Chell"));
        z = new Zombie(g.level);
        z.moveTo(0.5, 64, 2.5, 0, 0);
        g.level.addFreshEntity(z);
        // One tick lets the new zombie reach the client before the first press.
        g.tick(1);
    }

    @AfterEach
    void end() {
        // The null check covers an @AfterEach run, or a start, that comes before any game exists.
        if (g != null) { g.server.stopServer(); g.mc.disconnect(); }
    }

    /** Presses the grab key for a tick; the entity the client then sees this player hold. */
    Entity press() {
        // Held for exactly one tick and then let go, so each call counts as a single press; a
        // second press releases.
        ClientEvents.KEY_GRAB.setDown(true);
        g.tick(1);
        ClientEvents.KEY_GRAB.setDown(false);
        var c = ClientState.GRABS.get(p.getId());
        // GRABS is keyed by the grabber's id and has no entry when nothing is held. The id is
        // resolved on the server level, so results can be compared with z by identity.
        return c == null ? null : g.level.getEntity(c.grabbedId);
    }

    boolean played(SoundEvent s) {
        boolean r = false;
        for (var l : g.server.getAllLevels()) {
            // The loop uses |= so it goes on to clear every level even after a match. played(null)
            // is only used for this clearing.
            r |= l.sounds.stream().anyMatch(x -> x.sound() == s);
            l.sounds.clear();
        }
        return r;
    }

    void strength(int s) {
        TestGame.give(p, new ItemStack(ModRegistry.PORTAL_GUN.get()));
        // Swaps in a fresh gun whose sixth value sets the grab strength for the next press.
        p.getMainHandItem().set(ModRegistry.GUN_DATA.get(), new GunData("Global", "Global", "Chell", 1, 2, s, true));
    }

    @Test
    void grabCarriesAndReleases() {
        start(0);
        assertSame(z, press());
        g.tick(10);
        Entity cz = g.mc.level.getEntity(z.getId());
        // The client moves the local player's object toward its own view, ahead of the server.
        g.mc.player.moveTo(0.5, 65, 0.5, 0, 0);
        g.tick(1);
        assertTrue(cz.getY() - z.getY() > 0.4);
        // Lowered with the player, it gathers no fall distance.
        g.mc.player.moveTo(0.5, 66, 0.5, 0, 0);
        g.tick(5);
        g.mc.player.moveTo(0.5, 64, 0.5, 0, 0);
        g.tick(5);
        assertEquals(0, z.fallDistance);
        // Moving the player up and back has the zombie follow to within 0.25 of the hold point 3.5
        // ahead.
        assertEquals(0, z.position().distanceTo(GrabHelper.holdTarget(p, z, 3.5f, 1)), 0.25);
        // Far from the hold point the object is teleported there (once the server has the move).
        g.mc.player.moveTo(8.5, 64, 0.5, 0, 0);
        g.tick(2);
        // After the teleport it sits on the hold point to within 1e-6.
        assertEquals(0, z.position().distanceTo(GrabHelper.holdTarget(p, z, 3.5f, 1)), 1e-6);
        // Clears old sounds, so the check below sees only the release.
        played(null);
        assertNull(press());
        assertFalse(GrabHelper.isGrabbing(p));
        assertTrue(played(ModSounds.OBJECT_USE_STOP.get()));
    }

    @Test
    void weightAndStrength() {
        start(0);
        // A zombie weighs cbrt(1.95 * 0.6 * 0.6) = 0.89: over 0.8 (base 80, strength 1), under 1.2 (strength 2).
        RalroNiaConfig.ENTITY_GRAB_WEIGHT_BASE.set(80);
        strength(1);
        assertNull(press());
        assertTrue(played(ModSounds.OBJECT_USE_FAILURE.get()));
        strength(2);
        assertSame(z, press());
        // Releases the zombie so the next case starts empty-handed.
        press();
        // With a weight base of 0 even strength 4 fails, so the cube-root weight of 0.89 is
        // compared against a limit of 0.
        RalroNiaConfig.ENTITY_GRAB_WEIGHT_BASE.set(0);
        strength(4);
        assertNull(press());
        assertTrue(played(ModSounds.OBJECT_USE_FAILURE.get()));
        // Players are never picked: the wall behind one is grabbed instead.
        z.discard();
        ServerPlayer o = new ServerPlayer(g.server, g.level, "Other", UUID.randomUUID());
        o.moveTo(0.5, 64, 2.5, 0, 0);
        g.server.getPlayerList().placeNewPlayer(o);
        g.tick(1);
        Entity e = press();
        assertInstanceOf(GrabbedBlockEntity.class, e);
        // Eye height puts the line of sight at y=65 on the wall at z=5, and that block is lifted
        // out.
        assertEquals(Blocks.AIR, g.level.getBlockState(new BlockPos(0, 65, 5)).getBlock());
    }

    @Test
    void blockKinds() {
        // Pitch 30 aims down at the block placed at (0, 64, 2).
        start(30);
        // The zombie behind the block is never picked.
        z.moveTo(0.5, 64, 3.5, 0, 0);
        BlockPos at = new BlockPos(0, 64, 2);
        // Each case gives a block, the gun strength, and whether a grab is expected.
        Object[][] cases = {{Blocks.STONE, 1, false}, {Blocks.STONE, 2, true}, {Blocks.CHEST, 2, false},
                {Blocks.CHEST, 3, true}, {Blocks.BEDROCK, 4, false}, {Blocks.SHORT_GRASS, 4, false},
                {ModRegistry.PORTAL_BLOCK.get(), 4, false}, {Blocks.GLASS_PANE, 4, true}, {Blocks.CAKE, 4, true},
                {Blocks.STONE_SLAB, 4, true}, {Blocks.ANVIL, 4, true}, {Blocks.STONE_STAIRS, 4, true}};
        for (Object[] c : cases) {
            BlockState s = ((Block) c[0]).defaultBlockState();
            g.level.setBlock(at, s, 3);
            strength((Integer) c[1]);
            Entity e = press();
            // The message names the block and strength, so a failing case can be told apart.
            assertEquals(c[2], e != null, c[0] + " " + c[1]);
            if (e != null) {
                // The held entity carries the exact block state that was placed, and the block's
                // cell is left empty.
                assertSame(s, ((GrabbedBlockEntity) e).getBlockState());
                assertTrue(g.level.getBlockState(at).isAir());
                // The held block is discarded and a tick is run, so the next case starts with
                // nothing held.
                e.discard();
                g.tick(1);
            }
        }
    }

    @Test
    void grabStealsFromAnother() {
        start(0);
        ServerPlayer o = new ServerPlayer(g.server, g.level, "Other", UUID.randomUUID());
        o.moveTo(0.5, 64, 0.5, 0, 0);
        g.server.getPlayerList().placeNewPlayer(o);
        TestGame.give(o, TestGame.gun("Atlas"));
        // The other player has no client here: its key event is handed on as the server would.
        GrabHelper.tryGrab(o);
        assertEquals(z.getId(), ClientState.GRABS.get(o.getId()).grabbedId);
        assertSame(z, press());
        // The press takes the zombie: the other player stops grabbing and loses its client entry.
        assertFalse(GrabHelper.isGrabbing(o));
        assertNull(ClientState.GRABS.get(o.getId()));
        // The local client plays the loop-start sound once, for its own grab.
        assertEquals(1, g.mc.getSoundManager().playedSounds().stream()
                .filter(s -> s.getLocation().equals(ModSounds.OBJECT_USE_LP_START.get().getLocation())).count());
    }

    @Test
    void releaseCauses() {
        // The boolean says whether the stop sound is expected: yes for logout, a change of
        // dimension or an attack; no for death, the zombie dying or losing the gun.
        release(() -> g.server.getPlayerList().remove(p), true);
        release(() -> p.teleportTo(g.server.getLevel(Level.NETHER), 0.5, 64, 0.5, 0, 0), true);
        release(() -> g.mc.options.keyAttack.setDown(true), true);
        release(() -> p.kill(), false);
        release(() -> z.kill(), false);
        release(() -> TestGame.give(p, ItemStack.EMPTY), false);
    }

    void release(Runnable cause, boolean stopSound) {
        start(0);
        assertSame(z, press());
        played(null);
        cause.run();
        // One tick lets the cause take effect on both sides before checking.
        g.tick(1);
        // Lets go of attack after the tick, so the attack case does not leak into later checks.
        g.mc.options.keyAttack.setDown(false);
        assertFalse(GrabHelper.isGrabbing(p));
        assertNull(ClientState.GRABS.get(p.getId()));
        assertEquals(stopSound, played(ModSounds.OBJECT_USE_STOP.get()));
    }

    @Test
    void releasedBlockLands() {
        start(0);
        z.discard();
        BlockPos at = new BlockPos(0, 65, 2);
        g.level.setBlock(at, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) g.level.getBlockEntity(at)).setItem(3, new ItemStack(ModRegistry.PORTAL_GUN.get()));
        Entity e = press();
        g.tick(10);
        press();
        // Twenty ticks are enough for the dropped chest to fall and settle.
        g.tick(20);
        assertTrue(e.isRemoved());
        // The chest settles at (0, 64, 4) with the item still in slot 3.
        BlockPos landed = new BlockPos(0, 64, 4);
        assertFalse(((ChestBlockEntity) g.level.getBlockEntity(landed)).getItem(3).isEmpty());
        // A grabbed block saved while held falls when loaded.
        e = press();
        g.tick(5);
        CompoundTag tag = e.saveWithoutId(new CompoundTag());
        e.discard();
        Entity r = ModRegistry.GRABBED_BLOCK.get().create(g.level);
        // The copy loaded from the saved tag is no longer held, so it falls and becomes stone
        // where it stops.
        r.load(tag);
        g.level.addFreshEntity(r);
        g.tick(30);
        assertTrue(r.isRemoved());
        assertEquals(Blocks.STONE, g.level.getBlockState(r.blockPosition()).getBlock());
    }

    @Test
    void fallingBlockCaughtAgain() {
        start(0);
        z.discard();
        Entity e = press();
        g.tick(5);
        // Released, it falls for two ticks before the next press.
        press();
        g.tick(2);
        // Pressing again catches the same falling entity rather than making a new one.
        assertSame(e, press());
        g.tick(40);
        // Once it is held again it does not land: after 40 ticks it still exists at the hold
        // point.
        assertFalse(e.isRemoved());
        assertEquals(0, e.position().distanceTo(GrabHelper.holdTarget(p, e, 3.5f, 1)), 0.01);
    }

    @Test
    void grabSoundHandsOffToLoop() {
        start(0);
        press();
        var sm = g.mc.getSoundManager();
        // The sound most recently played on the client right after the grab is the loop-start
        // sound.
        SoundInstance one = sm.playedSounds().get(sm.playedSounds().size() - 1);
        assertEquals(ModSounds.OBJECT_USE_LP_START.get().getLocation(), one.getLocation());
        g.tick(23);
        // For 23 more ticks nothing newer plays.
        assertSame(one, sm.playedSounds().get(sm.playedSounds().size() - 1));
        g.tick(1);
        SoundInstance loop = sm.playedSounds().get(sm.playedSounds().size() - 1);
        // On the 24th tick the loop sound begins while the start sound is still active.
        assertEquals(ModSounds.OBJECT_USE_LP_LOOP.get().getLocation(), loop.getLocation());
        assertTrue(sm.isActive(loop) && sm.isActive(one));
        press();
        g.tick(1);
        // Releasing stops both sounds within one tick.
        assertFalse(sm.isActive(loop) || sm.isActive(one));
    }
}
