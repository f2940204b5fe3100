/*
 * Drives the portal gun end to end in a paired client and server game: a key event goes from the
 * client to the server, the server ticks, and each test then checks portal blocks, saved portal
 * records, the server cache, played sounds, projectiles and chunk tickets. A test usually calls
 * start to build the room and hand over a gun, then fire to send a key and run ticks, then portal
 * to read back the placement for a channel and type. JUnit makes a new instance for each test
 * method, so each test gets its own game in g.
 */
package com.ralronia;

import static com.ralronia.network.PortalNetwork.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralronia.block.PortalBlockEntity;
import com.ralronia.config.RalroNiaConfig;
import com.ralronia.entity.PortalProjectile;
import com.ralronia.item.GunData;
import com.ralronia.portal.*;
import com.ralronia.registry.ModRegistry;
import com.ralronia.registry.ModSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Firing portals from the key event, and pairing them. */
class FirePortalTest {
    /**
     * Built on construction. Under JUnit's default per-method lifecycle, this means one fresh game
     * for each test.
     */
    TestGame g = TestGame.client(null);
    ServerPlayer p;

    /** The room, the player at its middle looking at the wall (south), holding the gun. */
    void start(ItemStack gun) {
        g.room();
        // Yaw 0 faces +z. The room's wall is stone at z=5, as HostRulesTest confirms, so a
        // straight shot lands in the air cell at z=4.
        p = g.join(0.5, 64, 0.5, 0, 0);
        TestGame.give(p, gun);
    }

    void fire(int key, int ticks) {
        // Sent as the client would send it. The server only handles it while the ticks below run,
        // so the tick count also bounds how far a projectile can fly before the test looks.
        PacketDistributor.sendToServer(new KeyEvent(key));
        g.tick(ticks);
    }

    PortalPlacement portal(String ch, boolean a) {
        // Scans the saved records and resolves the first match to its live placement. It returns
        // null when nothing matches, which tests use to assert that no portal was made.
        for (PortalInfo i : PortalSavedData.get(g.level).portals)
            if (i.channelName.equals(ch) && i.isTypeA == a) return PortalPlacement.find(g.level, i);
        return null;
    }

    List<SoundEvent> sounds() {
        // Keeps only the sound events, in the order they played, so tests can compare whole
        // sequences or prefixes.
        return g.level.sounds.stream().map(s -> s.sound()).toList();
    }

    /** A gun of the global Chell channel firing w x h portals. */
    static ItemStack gun(int w, int h) {
        ItemStack s = new ItemStack(ModRegistry.PORTAL_GUN.get());
        // The fourth and fifth values are the portal width and height. The other values match the
        // Chell guns used elsewhere.
        s.set(ModRegistry.GUN_DATA.get(), new GunData("Global", "Global", "Chell", w, h, 4, true));
        return s;
    }

    @Test
    void j3FireFromKeyEvent() {
        // A gun with no GUN_DATA at all. Firing it must create the data on the stack.
        ItemStack gun = new ItemStack(ModRegistry.PORTAL_GUN.get());
        start(gun);
        fire(FIRE_B, 1);
        GunData d = gun.get(ModRegistry.GUN_DATA.get());
        // The data created on firing carries a uuid that is fixed in this test game, so the exact
        // value can be compared.
        assertEquals("0000000000000000000000000000d0e5", d.uuid());
        assertFalse(d.lastFired());
        // The stack's stream codec carries the new data to the client's copy of the gun.
        assertEquals(d, g.mc.player.getMainHandItem().get(ModRegistry.GUN_DATA.get()));
        // A default portal is two blocks tall, so it fills the cell in front of the wall and the
        // one above it.
        BlockPos lo = new BlockPos(0, 64, 4), hi = lo.above();
        PortalBlockEntity a = (PortalBlockEntity) g.level.getBlockEntity(lo), b = (PortalBlockEntity) g.level.getBlockEntity(hi);
        // Both blocks name the same master for the NORTH face, and only that master's owned map
        // holds the placement.
        BlockPos master = a.masters.get(Direction.NORTH);
        assertEquals(master, b.masters.get(Direction.NORTH));
        PortalBlockEntity m = master.equals(lo) ? a : b;
        PortalPlacement pl = m.owned.get(Direction.NORTH);
        assertEquals(ModRegistry.PORTAL_BLOCK.get(), g.level.getBlockState(hi).getBlock());
        // The centre sits between the two cells: x 0.5, y 65 (from 64 to 66) and z 4.5 (the middle
        // of the z=4 cell).
        assertEquals("PortalGeometry[center=(0.5, 65.0, 4.5), faceOn=NORTH, upDir=SOUTH, width=1, height=2]", pl.geometry.toString());
        assertSame(pl, portal(d.channelName(), false));
        assertTrue(ServerPortalCache.get(g.level).contains(pl));
        // Channels are stored in overworld saved data under the gun's uuid. This gun has one
        // channel, so index 0 is it.
        ChannelInfo ch = PortalSavedData.overworld(g.server).channels.get(d.uuid()).get(0);
        assertEquals(ch.colourB, pl.info.colour);
        // generateChannelColour returns a pair built from the uuid and channel name, and index 1
        // is the B colour.
        assertEquals(PortalHelper.generateChannelColour(d.uuid(), d.channelName())[1], ch.colourB);
        // Only the first two sounds are checked: the red fire sound, then the red open sound, both
        // for type B.
        assertEquals(List.of(ModSounds.FIRE_RED.get(), ModSounds.PORTAL_OPEN_RED.get()), sounds().subList(0, 2));
    }

    @Test
    void j4PairLinksAndResizesTheOlder() {
        start(TestGame.gun("Chell"));
        // A stone wall along x=4 from z=-4 to 3, tall enough for a 2x3 portal once the player
        // turns east.
        g.fill(4, 64, -4, 4, 68, 3, Blocks.STONE.defaultBlockState());
        fire(FIRE_A, 1);
        PortalPlacement oldA = portal("Chell", true);
        // Yaw -90 faces +x, so the next shot hits the new wall and the portal faces back WEST.
        p.moveTo(0.5, 64, 0.5, -90, 0);
        TestGame.give(p, gun(2, 3));
        fire(FIRE_B, 1);
        PortalPlacement a = portal("Chell", true), b = portal("Chell", false);
        // Pairing with a larger B replaces the older A with a new placement of the same size
        // rather than editing it in place.
        assertTrue(oldA.destroyed);
        assertEquals(List.of(2, 3, 2, 3), List.of(a.geometry.width(), a.geometry.height(), b.geometry.width(), b.geometry.height()));
        assertEquals(Direction.WEST, b.faceOn());
        assertTrue(a.pairInfo.equals(b.info) && b.pairInfo.equals(a.info));
        // Each side holds the other's geometry object itself, not a copy with equal values.
        assertSame(b.geometry, a.pairGeometry);
        assertSame(a.geometry, b.pairGeometry);
        assertEquals(List.of(0x0582FF, 0xFFB006), List.of(a.info.colour, b.info.colour));
    }

    @Test
    void floorPortalTurnsWithYaw() {
        start(TestGame.gun("Chell"));
        // Pitch 90 looks straight down and yaw -90 faces east, so the floor portal's up direction
        // follows the look.
        p.moveTo(0.5, 64, 0.5, -90, 90);
        fire(FIRE_A, 1);
        PortalPlacement a = portal("Chell", true);
        assertEquals(List.of(Direction.UP, Direction.EAST), List.of(a.faceOn(), a.geometry.upDir()));
        // Both spots are at y 64 and z 0, one block apart in x, so the two cells lie along the
        // look direction.
        assertEquals(List.of(64, 64, 0, 0, 1), List.of(a.spots[0].getY(), a.spots[1].getY(), a.spots[0].getZ(), a.spots[1].getZ(),
                Math.abs(a.spots[0].getX() - a.spots[1].getX())));
    }

    @Test
    void resizeOnlyWhenAllowed() {
        start(gun(3, 6));
        fire(FIRE_A, 1);
        PortalPlacement a = portal("Chell", true);
        // The request was 3x6 but the portal came out 3x5, so with resizing on by default the
        // height was cut to fit.
        assertEquals(List.of(3, 5), List.of(a.geometry.width(), a.geometry.height()));
        RalroNiaConfig.CAN_PORTALS_RESIZE_WHEN_CREATED.set(false);
        // Turned 30 degrees, so the shot meets a surface where a 3x6 portal no longer fits without
        // resizing.
        p.moveTo(0.5, 64, 0.5, 30, 0);
        fire(FIRE_B, 2);
        assertNull(portal("Chell", false));
        assertTrue(sounds().contains(ModSounds.PG_INVALID_SURFACE.get()));
    }

    @Test
    void refireRefreshesAndSameTypeReplaces() {
        start(TestGame.gun("Chell"));
        fire(FIRE_A, 10);
        PortalPlacement a = portal("Chell", true);
        // time counts the ticks run since placement, 10 here.
        assertEquals(10, a.time);
        fire(FIRE_A, 1);
        // Firing the same type at the same spot keeps the placement object, resets its time and
        // plays the fizzle sound.
        assertSame(a, portal("Chell", true));
        assertEquals(1, a.time);
        assertTrue(sounds().contains(ModSounds.PORTAL_FIZZLE.get()));
        p.moveTo(-2.5, 64, 0.5, 0, 0);
        fire(FIRE_A, 1);
        PortalPlacement moved = portal("Chell", true);
        // Moved two blocks west, the new A lands at x=-3. The old one is destroyed, its block is
        // cleared and only one record remains.
        assertEquals(-3, moved.info.pos.getX());
        assertTrue(a.destroyed);
        assertTrue(g.level.getBlockState(a.info.pos).isAir());
        assertEquals(1, PortalSavedData.get(g.level).portals.size());
    }

    @Test
    void glassAndLiquid() {
        start(TestGame.gun("Chell"));
        // A glass sheet at z=2 across x -1..1 and y 64..66, in front of the player's line of fire.
        g.fill(-1, 64, 2, 1, 66, 2, Blocks.GLASS.defaultBlockState());
        fire(FIRE_A, 1);
        // By default glass counts as a surface, so the portal goes in the cell in front of it at
        // z=1.
        assertEquals(1, portal("Chell", true).info.pos.getZ());
        RalroNiaConfig.CAN_FIRE_THROUGH_GLASS.set(true);
        fire(FIRE_A, 1);
        // Once glass can be fired through, the shot reaches the wall and lands at z=4.
        assertEquals(4, portal("Chell", true).info.pos.getZ());
        g.fill(-1, 64, 2, 1, 66, 2, Blocks.AIR.defaultBlockState());
        // Water at (-3, 65, 2) sits on the line of fire from x=-2.5 at eye height.
        g.level.setBlock(new BlockPos(-3, 65, 2), Blocks.WATER.defaultBlockState(), 3);
        // The client's player is moved, and the tick carries that move to the server before
        // firing.
        g.mc.player.moveTo(-2.5, 64, 0.5, 0, 0);
        g.tick(1);
        fire(FIRE_B, 1);
        // By default the water stops the shot and no B portal appears.
        assertNull(portal("Chell", false));
        RalroNiaConfig.CAN_FIRE_THROUGH_LIQUID.set(true);
        fire(FIRE_B, 1);
        assertEquals(4, portal("Chell", false).info.pos.getZ());
    }

    @Test
    void wallJustBehindGlassOrPane() {
        start(TestGame.gun("Chell"));
        RalroNiaConfig.CAN_FIRE_THROUGH_GLASS.set(true);
        // Stone at z=3, so the wall stands just one cell behind the glass at z=1.
        g.fill(-1, 64, 3, 1, 66, 3, Blocks.STONE.defaultBlockState());
        for (var glass : List.of(Blocks.GLASS, Blocks.GLASS_PANE)) {
            g.level.setBlock(new BlockPos(0, 65, 1), glass.defaultBlockState(), 3);
            fire(FIRE_A, 1);
            // With glass passable, the portal lands at z=2 against the stone, whether the blocker
            // is full glass or a pane.
            assertEquals(2, portal("Chell", true).info.pos.getZ());
            // Clears both portals, so the next round places a fresh one instead of refreshing this
            // one.
            fire(RESET_BOTH, 1);
        }
    }

    @Test
    void distanceLimitAndChunkTickets() {
        // No room here. The player flies so the long shot toward the wall at z=40 starts from a
        // steady spot.
        p = g.join(0.5, 64, 0.5, 0, 0);
        g.mc.player.getAbilities().flying = true;
        TestGame.give(p, TestGame.gun("Chell"));
        g.fill(-2, 64, 40, 2, 67, 40, Blocks.STONE.defaultBlockState());
        RalroNiaConfig.MAX_SHOOT_DISTANCE.set(20);
        fire(FIRE_A, 2);
        // After two ticks the shot is still in flight at distance 20, so the projectile entity can
        // be found and checked.
        PortalProjectile shot = (PortalProjectile) g.level.getAllEntities().stream().filter(e -> e instanceof PortalProjectile).findFirst().get();
        assertEquals(0x0582FF, shot.getColour());
        // While it flies, the projectile keeps chunks forced, and it releases them when it ends.
        assertFalse(TicketController.forcedChunks(g.level).isEmpty());
        g.tick(10);
        assertTrue(shot.isRemoved());
        // At a limit of 20 the shot dies before the wall, leaving no portal and no tickets.
        assertNull(portal("Chell", true));
        assertTrue(TicketController.forcedChunks(g.level).isEmpty());
        RalroNiaConfig.MAX_SHOOT_DISTANCE.set(40);
        fire(FIRE_A, 2);
        assertFalse(TicketController.forcedChunks(g.level).isEmpty());
        g.tick(10);
        // With a limit of 40 the wall is reached and the portal sits in front of it at z=39.
        assertEquals(39, portal("Chell", true).info.pos.getZ());
        assertTrue(TicketController.forcedChunks(g.level).isEmpty());
        RalroNiaConfig.CAN_PORTAL_PROJECTILES_CHUNKLOAD.set(false);
        fire(FIRE_B, 2);
        // With chunk loading turned off, no tickets appear even while a shot is flying.
        assertTrue(TicketController.forcedChunks(g.level).isEmpty());
    }

    @Test
    void invalidSurfacePlaysBothFailSounds() {
        start(TestGame.gun("Chell"));
        // A glass pane counts as an invalid surface, since glass passing is off by default.
        g.level.setBlock(new BlockPos(0, 65, 2), Blocks.GLASS_PANE.defaultBlockState(), 3);
        fire(FIRE_A, 1);
        // Three sounds play: the blue fire sound, the gun's invalid sound and the portal's invalid
        // sound at the hit point.
        assertEquals(List.of(ModSounds.FIRE_BLUE.get(), ModSounds.PG_INVALID_SURFACE.get(), ModSounds.PORTAL_INVALID_SURFACE.get()), sounds());
        // A pane's middle post spans 7/16 to 9/16 of the block, so the near face of the pane at
        // z=2 is at 2 + 7/16 = 2.4375.
        assertEquals(2.4375, g.level.sounds.get(2).z());
        assertTrue(PortalSavedData.get(g.level).portals.isEmpty());
        // The failure leaves no saved record and no portal block anywhere.
        assertFalse(g.level.blockPositions().stream().anyMatch(b -> g.level.getBlockState(b).is(ModRegistry.PORTAL_BLOCK.get())));
    }
}
