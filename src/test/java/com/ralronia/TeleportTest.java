package com.ralronia;

import static org.junit.jupiter.api.Assertions.*;

import com.ralronia.network.PortalNetwork;
import com.ralronia.network.PortalNetwork.*;
import com.ralronia.portal.*;
import com.ralronia.registry.*;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Network;

/** Entities and the player through paired portals. */
class TeleportTest {
    static final Direction N = Direction.NORTH, E = Direction.EAST, UP = Direction.UP;

    /** The room, a stone column facing east at x -5 and a stone ceiling at y 70 (x 5..7). */
    static TestGame game(boolean client) {
        TestGame g = client ? TestGame.client(null) : TestGame.server(null);
        g.room();
        g.fill(-5, 64, -4, -5, 65, -2, Blocks.STONE.defaultBlockState());
        g.fill(5, 70, -2, 7, 70, 0, Blocks.STONE.defaultBlockState());
        return g;
    }

    static PortalPlacement[] pair(TestGame g, String ch, BlockPos a, Direction fa, BlockPos b, Direction fb, Direction up) {
        PortalInfo ia = new PortalInfo("u", ch, true), ib = new PortalInfo("u", ch, false);
        assertTrue(PortalHelper.spawnPortal(g.level, a, fa, N, ia, 1, 2, false));
        assertTrue(PortalHelper.spawnPortal(g.level, b, fb, up, ib, 1, 2, false));
        return new PortalPlacement[] { PortalPlacement.find(g.level, ia), PortalPlacement.find(g.level, ib) };
    }

    /** The north-facing portal on the room's wall, paired with the east-facing one on the column. */
    static PortalPlacement[] walls(TestGame g) {
        return pair(g, "w", new BlockPos(0, 64, 5), N, new BlockPos(-5, 64, -3), E, N);
    }

    static Zombie zombie(TestGame g, double x, double y, double z) {
        Zombie e = new Zombie(g.level);
        e.moveTo(x, y, z, 0, 0);
        g.level.addFreshEntity(e);
        return e;
    }

    static void run(TestGame g, BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) g.server.tick();
        assertTrue(done.getAsBoolean());
    }

    /** Centred in the exit's rectangle, 0.02 in front of its plane. */
    static void assertOut(PortalPlacement exit, Entity e) {
        PortalGeometry x = exit.geometry;
        Vec3 c = e.getBoundingBox().getCenter();
        assertTrue(x.isWithinRect(c, 0, 0), c.toString());
        assertEquals((x.isFloorOrCeiling() ? e.getBbHeight() : e.getBbWidth()) / 2 + 0.02, x.distanceToPlane(c), 1e-6);
    }

    static long entered(TestGame g) {
        return g.level.sounds.stream().filter(s -> s.sound() == ModSounds.PORTAL_ENTER.get()).count();
    }

    @Test
    void j5ZombieWalksThroughWallPortals() {
        TestGame g = game(true);
        g.join(0.5, 64, -1.5, 0, 0);
        PortalPlacement[] w = walls(g);
        Zombie z = zombie(g, 0.5, 64, 2.5);
        z.zza = 1;
        for (int i = 0; i < 40 && z.getX() > 0; i++) { g.mc.tick(); g.server.tick(); }
        // Came out of the east-facing portal, turned a quarter to face east, at the least outward speed.
        assertOut(w[1], z);
        assertEquals(-90, z.getYRot(), 1e-3);
        assertEquals(0.05, z.getDeltaMovement().x, 1e-9);
        // The watching client's copy was snapped there (old position too, so it does not glide across).
        Entity c = g.mc.level.getEntity(z.getId());
        assertEquals(z.getX(), c.xo, 1e-9);
        assertEquals(z.getZ(), c.zo, 1e-9);
        assertTrue(Network.LOG.stream().anyMatch(d -> d.payload() instanceof EntitySnap s && s.id() == z.getId() && d.handled()));
    }

    @Test
    void j6PlayerWalksThroughWallPortals() {
        TestGame g = game(true);
        PortalPlacement[] w = walls(g);
        // Out of the entry's reach at the start: only the walk, as the client tells it, brings the server's player there.
        ServerPlayer p = g.join(0.5, 64, -7.5, 0, 0), other = new ServerPlayer(g.server, g.level, "Other", UUID.randomUUID());
        other.moveTo(0.5, 64, -1.5, 0, 0);
        g.server.getPlayerList().placeNewPlayer(other);
        LocalPlayer lp = g.mc.player;
        lp.zza = 1;
        for (int i = 0; i < 80 && lp.getX() > 0; i++) g.tick(1);
        // The client moved its player at once; the server took the teleport and its player follows the client's.
        assertEquals(-90, lp.getYRot(), 1e-3);
        assertEquals(lp.position(), p.position());
        assertEquals(-90, p.getYRot(), 1e-3);
        assertTrue(p.getDeltaMovement().x >= 0.05);
        assertEquals(1, entered(g));
        assertTrue(Network.LOG.stream().anyMatch(d -> d.player() == other && d.payload() instanceof EntitySnap s && s.id() == p.getId()));
    }

    @Test
    void framePairs() {
        TestGame g = game(false);
        PortalPlacement[] f = pair(g, "f", new BlockPos(3, 64, 5), N, new BlockPos(3, 63, -3), UP, N);
        PortalPlacement[] c = pair(g, "c", new BlockPos(-2, 63, -6), UP, new BlockPos(6, 70, -1), Direction.DOWN, E);
        // Wall to floor: a zombie standing against the wall portal leaves the floor at the least upward speed.
        Zombie a = zombie(g, 3.5, 64, 4.69);
        run(g, () -> a.getZ() < 0);
        assertOut(f[1], a);
        assertEquals(0.3, a.getDeltaMovement().y, 1e-9);
        // One shoved into it (0.8, less ground friction) comes out faster, its speed turned upwards.
        Zombie s = zombie(g, 3.5, 64, 3.7);
        s.setDeltaMovement(0, 0, 0.8);
        run(g, () -> s.getZ() < 0);
        assertOut(f[1], s);
        assertTrue(s.getDeltaMovement().y > 0.4);
        // Floor to ceiling: a falling zombie keeps falling out of the ceiling, turned, its fall forgotten.
        Vec3 in = c[0].geometry.planeCenter();
        Zombie b = zombie(g, in.x, 68, in.z);
        double[] vy = { 0 };
        run(g, () -> { vy[0] = b.getDeltaMovement().y; return b.getX() > 4; });
        assertOut(c[1], b);
        assertEquals(vy[0], b.getDeltaMovement().y, 0.1);
        assertTrue(vy[0] < -0.3);
        assertEquals(90, b.getYRot(), 1e-3);
        assertEquals(0, b.fallDistance);
    }

    @Test
    void exclusions() {
        TestGame g = game(true);
        walls(g);
        ServerPlayer p = g.join(0.5, 64, 4.69, 0, 0);
        LocalPlayer lp = g.mc.player;
        // A spectator against the portal stays, and a snap never moves the local player.
        p.spectatorMode = lp.spectatorMode = true;
        lp.getAbilities().flying = true;
        g.tick(2);
        PacketDistributor.sendToPlayer(p, new EntitySnap(p.getId(), 9, 64, 9, 0, 0, 0, 0, 0));
        assertEquals(4.69, lp.getZ(), 1e-9);
        p.spectatorMode = lp.spectatorMode = false;
        p.moveTo(0.5, 64, 1.5, 0, 0);
        lp.moveTo(0.5, 64, 1.5, 0, 0);
        // A player (server side), a projectile, a rider and its vehicle touch the portal; a grabbed zombie is held against it.
        ServerPlayer other = new ServerPlayer(g.server, g.level, "Other", UUID.randomUUID());
        other.moveTo(0.5, 64, 4.69, 0, 0);
        g.server.getPlayerList().placeNewPlayer(other);
        Entity shot = ModRegistry.PORTAL_PROJECTILE.get().create(g.level);
        shot.moveTo(0.5, 65, 4.84, 0, 0);
        g.level.addFreshEntity(shot);
        Zombie rider = zombie(g, 0.5, 64, 4.69), vehicle = zombie(g, 0.5, 64, 4.69), held = zombie(g, 0.5, 64, 3.2);
        rider.startRiding(vehicle);
        TestGame.give(p, TestGame.gun("Chell"));
        PacketDistributor.sendToServer(new KeyEvent(PortalNetwork.GRAB));
        assertTrue(GrabHelper.isGrabbing(p));
        Network.LOG.clear();
        g.tick(5);
        for (Entity e : new Entity[] { other, shot, rider, vehicle, held }) assertTrue(e.getZ() > 4, e.toString());
        assertTrue(Network.LOG.stream().noneMatch(d -> d.payload() instanceof EntitySnap));
        g.server.stopServer(); // lets the grab go
    }

    @Test
    void cooldown() {
        TestGame g = game(false);
        PortalPlacement[] c = pair(g, "c", new BlockPos(-2, 63, -6), UP, new BlockPos(6, 70, -1), Direction.DOWN, E);
        // Weightless and still, it touches the ceiling portal it came out of, but does not go straight back.
        Vec3 in = c[0].geometry.planeCenter();
        Zombie z = zombie(g, in.x, 64, in.z);
        z.setNoGravity(true);
        g.server.tick();
        assertOut(c[1], z);
        g.server.tick();
        assertOut(c[1], z);
        g.server.tick();
        assertOut(c[0], z);
    }

    @Test
    void refusedReach() {
        TestGame g = game(true);
        PortalPlacement[] w = walls(g);
        ServerPlayer p = g.join(0.5, 64, 3.5, 0, 0);
        BlockPos m = w[0].masterPos();
        int f = N.get3DDataValue();
        Vec3 t = w[1].geometry.planeCenter().add(0.32, -1, 0);
        // A target far from the exit, a player far from the entry, then a target that is no number: nothing moves.
        PacketDistributor.sendToServer(new PlayerTeleport(m, f, t.x + 20, t.y, t.z, -90, 0, 0, 0, 0));
        assertEquals(3.5, p.getZ());
        p.moveTo(30.5, 64, 3.5, 0, 0);
        PacketDistributor.sendToServer(new PlayerTeleport(m, f, t.x, t.y, t.z, -90, 0, 0, 0, 0));
        assertEquals(30.5, p.getX());
        assertEquals(0, entered(g));
        p.moveTo(0.5, 64, 3.5, 0, 0);
        PacketDistributor.sendToServer(new PlayerTeleport(m, f, Double.NaN, t.y, t.z, -90, 0, 0, 0, 0));
        assertEquals(0.5, p.getX());
        // Taken, with the client's speed bounded as the game bounds entity motion.
        PacketDistributor.sendToServer(new PlayerTeleport(m, f, t.x, t.y, t.z, -90, 0, 50, 0, 0));
        assertEquals(t.x, p.getX());
        assertEquals(3.9, p.getDeltaMovement().x);
    }
}
