/*
 * Checks portal upkeep against a simulated game built by TestGame. Portals close when their wall
 * or cells change, and the reset keys remove records and placements. Saved data and block entities
 * survive a server restart, the client cache merges and lists the server's placements, and
 * projectiles and gun data round-trip through NBT. Each test builds its own game and room. place()
 * spawns a 1x2 portal and looks it up, sounds() counts recorded sound events, and client() fetches
 * the client copy of a north-facing placement.
 */
package com.ralronia;

import static com.ralronia.network.PortalNetwork.*;
import static com.ralronia.registry.ModSounds.*;
import static net.neoforged.neoforge.network.PacketDistributor.sendToServer;
import static org.junit.jupiter.api.Assertions.*;

import com.ralronia.block.PortalBlockEntity;
import com.ralronia.client.ClientPortalCache;
import com.ralronia.entity.PortalProjectile;
import com.ralronia.item.GunData;
import com.ralronia.portal.*;
import com.ralronia.registry.ModRegistry;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.*;
import org.junit.jupiter.api.Test;
import standin.Network;

/** Reset, portal upkeep, persistence and client sync. */
class PortalUpkeepTest {

    static final BlockState AIR = Blocks.AIR.defaultBlockState(), STONE = Blocks.STONE.defaultBlockState();

    /** A 1x2 "Global" portal on the wall block at (x, 65, 5), facing north. */
    static PortalPlacement place(ServerLevel l, String channel, boolean a, int x) {
        PortalInfo info = new PortalInfo("Global", channel, a);
        // The boolean from spawnPortal is asserted, so a failed spawn stops the test here and not
        // at a later use of the lookup.
        assertTrue(PortalHelper.spawnPortal(l, new BlockPos(x, 65, 5), Direction.NORTH, Direction.UP, info, 1, 2, false));
        return PortalPlacement.find(l, info);
    }

    static long sounds(Level l, Supplier<SoundEvent> s) {
        // Compares by identity with the registered event, resolving the supplier for each recorded
        // sound.
        return l.sounds.stream().filter(x -> x.sound() == s.get()).count();
    }

    static PortalPlacement client(TestGame g, PortalPlacement p) {
        // Reads the client level's portal block entity at the server placement's master position
        // and takes the placement it holds for the north face.
        return ((PortalBlockEntity) g.mc.level.getBlockEntity(p.masterPos())).owned.get(Direction.NORTH);
    }

    @Test
    void upkeep() {
        TestGame g = TestGame.client(null);
        ServerLevel l = g.level;
        g.room();
        g.join(0, 64, 0, 0, 0);
        PortalPlacement a = place(l, "Chell", true, -2), b = place(l, "Chell", false, 2);
        // After 21 ticks each opening sound has played once, and both sides' time and pairTime
        // read 21.
        g.tick(21);
        assertEquals(List.of(1L, 1L), List.of(sounds(l, PORTAL_OPEN_BLUE), sounds(l, PORTAL_OPEN_RED)));
        PortalPlacement ca = client(g, a);
        assertEquals(List.of(21, 21, 21, 21), List.of(a.time, a.pairTime, ca.time, ca.pairTime));
        // Wall gone: the neighbour change closes A at once.
        l.setBlock(new BlockPos(-2, 65, 5), AIR, 3);
        // The server and client blocks are both air as soon as setBlock returns, so the close
        // reaches the client within the same call.
        assertTrue(a.destroyed && l.getBlockState(a.masterPos()).isAir() && g.mc.level.getBlockState(a.masterPos()).isAir());
        // B stays open but unlinked, A's saved record is gone, and the server cache holds only B.
        assertNull(b.pairInfo);
        assertFalse(PortalSavedData.get(l).hasPortal("Global", "Chell", true));
        assertEquals(List.of(b), ServerPortalCache.get(l));
        assertEquals(1, sounds(l, PORTAL_FIZZLE));
    }

    @Test
    void reset() {
        TestGame g = TestGame.client(null);
        ServerLevel l = g.level;
        g.room();
        // A wall at x 96, far from the player at x 0, so B can later sit outside the load radius.
        g.fill(96, 64, 5, 96, 66, 5, STONE);
        TestGame.give(g.join(0, 64, 0, 0, 0), TestGame.gun("Chell"));
        // Asks for indicator updates on the Global/Chell channel; lastIndicator() reads the newest
        // one from the network log.
        sendToServer(new RequestIndicator("Global", "Chell"));
        PortalPlacement a = place(l, "Chell", true, -2), b = place(l, "Chell", false, 96);
        PortalPlacement atlas = place(l, "Atlas", true, 2);
        assertNotNull(a.pairInfo);
        // RESET_A destroys only A; B stays in place with its pair cleared.
        sendToServer(new KeyEvent(RESET_A));
        assertTrue(a.destroyed && l.getBlockState(a.masterPos()).isAir());
        assertTrue(!b.destroyed && b.pairInfo == null);
        g.tick(1);
        // One tick later the indicator reports A absent and B present, each with its colour.
        assertEquals(new Indicator("Global", "Chell", 0x0582FF, false, 0xFFB006, true), lastIndicator());
        // B unloaded: its record goes without a placement.
        l.loadRadius = 1;
        sendToServer(new KeyEvent(RESET_BOTH));
        // Neither the unloaded B nor the Atlas portal is destroyed, yet B's saved record is
        // removed.
        assertFalse(b.destroyed || atlas.destroyed);
        assertFalse(PortalSavedData.get(l).hasPortal("Global", "Chell", false));
        g.tick(1);
        assertFalse(lastIndicator().portalB());
        // The two reset key events produce two FIZZLER_SHIMMY sounds in all.
        assertEquals(2, sounds(l, FIZZLER_SHIMMY));
    }

    @Test
    void wallRemovedVsCellsBlocked() {
        TestGame g = TestGame.server(null);
        ServerLevel l = g.level;
        g.room();
        // A block without collision stands in front of the walls at z 4, so A's and B's front
        // cells are occupied but passable.
        BlockState flower = new Block(BlockBehaviour.Properties.of().noCollission()).defaultBlockState();
        l.setBlock(new BlockPos(-2, 65, 4), flower, 3);
        l.setBlock(new BlockPos(0, 65, 4), flower, 3);
        PortalPlacement a = place(l, "Chell", true, -2), b = place(l, "Chell", false, 0);
        // Only the flower's cell is listed as compensated for A.
        assertEquals(Set.of(new BlockPos(-2, 65, 4)), a.compensated);
        // A floor and a wall portal share the cell (2, 64, 4).
        PortalInfo fi = new PortalInfo("Global", "P-body", false);
        PortalHelper.spawnPortal(l, new BlockPos(2, 63, 4), Direction.UP, Direction.NORTH, fi, 1, 2, false);
        PortalPlacement f = PortalPlacement.find(l, fi), w = place(l, "Atlas", true, 2);
        // Thirty ticks with nothing changed leave A and B open.
        g.tick(30);
        assertFalse(a.destroyed || b.destroyed);
        // A wall losing its face unnoticed closes A at the next 20-tick check.
        l.setBlock(new BlockPos(-2, 64, 5), Blocks.STONE_SLAB.defaultBlockState(), 2);
        // After 30 + 10 ticks A is still open; the 41st tick closes it.
        g.tick(10);
        assertFalse(a.destroyed);
        g.tick(1);
        assertTrue(a.destroyed);
        // Something solid in B's compensated cell closes B.
        l.setBlock(new BlockPos(0, 65, 4), STONE, 3);
        assertTrue(b.destroyed && l.getBlockState(b.masterPos()).isAir());
        // Replacing the shared block closes both.
        l.setBlock(new BlockPos(2, 64, 4), STONE, 3);
        assertTrue(f.destroyed && w.destroyed && l.getBlockState(f.masterPos()).isAir() && l.getBlockState(w.masterPos()).isAir());
    }

    @Test
    void oneSidedLinkDropped() {
        TestGame g = TestGame.server(null);
        ServerLevel l = g.level;
        g.room();
        g.fill(96, 64, 5, 96, 66, 5, STONE);
        var p = g.join(96, 64, 0, 0, 0);
        PortalPlacement a = place(l, "Chell", true, -2), b = place(l, "Chell", false, 96);
        // With the player at x 96, A at x -2 falls outside a load radius of 1.
        l.loadRadius = 1;
        // B closes while A is unloaded; a new B there does not link back.
        BlockPos wall = b.masterPos().relative(Direction.SOUTH);
        l.setBlock(wall, AIR, 3);
        assertTrue(b.destroyed);
        l.setBlock(wall, STONE, 3);
        // The new B takes the same master position as the old one, yet A, being unloaded, does not
        // pair with it.
        PortalPlacement b2 = place(l, "Chell", false, 96);
        assertTrue(b.masterPos().equals(b2.masterPos()) && b2.pairInfo == null);
        p.moveTo(0, 64, 0, 0, 0);
        // Once the player is back at x 0, 40 ticks leave A's pair intact because B at x 96 is now
        // the unloaded one.
        g.tick(40);
        assertNotNull(a.pairInfo); // its partner is unloaded
        l.loadRadius = -1;
        // After loadRadius is set to -1, 20 more ticks drop A's one-sided link without closing A.
        g.tick(20);
        assertTrue(a.pairInfo == null && !a.destroyed);
    }

    @Test
    void slaveKeepsFaceOfUnloadedMaster() {
        TestGame g = TestGame.server(null);
        ServerLevel l = g.level;
        g.room();
        PortalInfo info = new PortalInfo("Global", "Chell", true);
        // A 2x2 portal whose master sits at x -1 and whose second column sits at x 0.
        assertTrue(PortalHelper.spawnPortal(l, new BlockPos(-1, 65, 5), Direction.NORTH, Direction.UP, info, 2, 2, false));
        PortalPlacement a = PortalPlacement.find(l, info);
        // The master at x -1 (chunk -1), a slave beside it at x 0 (chunk 0), where the player stands.
        BlockPos slave = a.masterPos().relative(Direction.EAST);
        g.join(8, 64, 0, 0, 0);
        // With the player at x 8, a load radius of 0 leaves chunk 0 loaded and chunk -1 not.
        l.loadRadius = 0;
        // A neighbour change at the slave while the master's chunk is unloaded leaves the slave be.
        l.setBlock(slave.relative(Direction.NORTH), STONE, 3);
        l.loadRadius = -1;
        g.tick(20);
        // The slave's block entity still holds the same placement object after the check ticks.
        assertTrue(l.getBlockEntity(slave) instanceof PortalBlockEntity be && be.getPlacement(Direction.NORTH) == a);
        assertFalse(a.destroyed);
    }

    @Test
    void reloadWithAndWithoutPair() {
        TestGame g = TestGame.server(null);
        g.room();
        PortalPlacement a = place(g.level, "Chell", true, -2), b = place(g.level, "Chell", false, 2);
        PortalPlacement c = place(g.level, "Atlas", true, 0);
        // Creates an extra channel so the saved data holds more than the Global channel when
        // compared after reload.
        PortalSavedData.lookupChannel(g.server, "u1", "mine");
        g.tick(5);
        CompoundTag data = PortalSavedData.get(g.level).save(new CompoundTag(), null);
        CompoundTag beA = g.level.getBlockEntity(a.masterPos()).saveWithFullMetadata(null);
        // Stopping the server empties the server portal cache; the new server reads the same disk.
        g.server.stopServer();
        assertTrue(ServerPortalCache.get(g.level).isEmpty());
        MinecraftServer s = new MinecraftServer(g.server.disk);
        ServerLevel l = s.overworld();
        assertEquals(data, PortalSavedData.get(l).save(new CompoundTag(), null));
        assertEquals(beA, l.getBlockEntity(a.masterPos()).saveWithFullMetadata(null));
        PortalPlacement ra = PortalPlacement.find(l, a.info), rc = PortalPlacement.find(l, c.info);
        // The rebuilt cache holds the three placements that the reloaded level finds by info.
        assertEquals(Set.of(ra, rc, PortalPlacement.find(l, b.info)), Set.copyOf(ServerPortalCache.get(l)));
        assertTrue(b.geometry.equals(ra.pairGeometry) && rc.pairInfo == null);
        for (int i = 0; i < 20; i++) s.tick();
        assertEquals(0, sounds(l, PORTAL_OPEN_BLUE));
        // pairTime reads 25, that is 5 ticks before the save plus 20 after the reload, and no
        // opening sound replays.
        assertTrue(ra.pairTime == 25 && !rc.destroyed);
    }

    @Test
    void clientMergesAndLists() {
        // The client cache is static and is cleared so earlier tests leave nothing in it.
        ClientPortalCache.clear();
        TestGame g = TestGame.client(null);
        ServerLevel l = g.level;
        g.room();
        g.join(0, 64, 0, 0, 0);
        PortalPlacement a = place(l, "Chell", true, -2), b = place(l, "Chell", false, 2);
        PortalPlacement ca = client(g, a);
        assertEquals(List.of(ca, client(g, b)), ClientPortalCache.all());
        assertEquals(b.geometry, ca.pairGeometry);
        g.tick(30);
        // Re-firing A resets its time.
        place(l, "Chell", true, -2);
        assertSame(ca, client(g, a));
        assertEquals(List.of(0, 30), List.of(ca.time, ca.pairTime));
        // Removing the wall behind B closes it; A's client copy survives with its pair and
        // pairTime cleared.
        l.setBlock(b.masterPos().relative(Direction.SOUTH), AIR, 3);
        assertSame(ca, client(g, a));
        assertTrue(ca.pairInfo == null && ca.pairTime == 0);
        assertEquals(List.of(ca), ClientPortalCache.all());
    }

    @Test
    void loadedProjectileAndSavedGun() {
        TestGame g = TestGame.server(null);
        ServerLevel l = g.level;
        PortalProjectile fresh = new PortalProjectile(l, new Zombie(l), 1, 2, new PortalInfo("Global", "Chell", true), 100);
        var loaded = ModRegistry.PORTAL_PROJECTILE.get().create(l);
        // loaded is built from fresh's saved NBT; after one tick fresh is still alive while loaded
        // has been removed.
        loaded.load(fresh.saveWithoutId(new CompoundTag()));
        l.addFreshEntity(fresh);
        l.addFreshEntity(loaded);
        g.tick(1);
        assertTrue(!fresh.isRemoved() && loaded.isRemoved());

        var data = ModRegistry.GUN_DATA.get();
        ItemStack gun = TestGame.gun("Atlas");
        gun.set(data, new GunData("u1", "Dev", "mine", 3, 4, 2, false));
        var r = l.registryAccess();
        // The gun data component survives ItemStack save and parse with the level's registry
        // access.
        assertEquals(gun.get(data), ItemStack.parse(r, gun.save(r)).orElseThrow().get(data));
    }

    static Indicator lastIndicator() {
        // Walks the network log from its newest entry back; if it holds no Indicator, the index
        // reaches -1 and get throws.
        for (int i = Network.LOG.size() - 1; ; i--)
            if (Network.LOG.get(i).payload() instanceof Indicator ind) return ind;
    }
}
