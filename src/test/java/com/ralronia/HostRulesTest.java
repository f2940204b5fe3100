/*
 * Checks host-level behaviour: what the creative tab lists on a server or a client, how a held
 * portal gun blocks breaking and left clicks, that zombies holding guns fire only on the server
 * and only with gun data, and how config text is read. Each test builds its own game through
 * TestGame with optional config text.
 */
package com.ralronia;

import static org.junit.jupiter.api.Assertions.*;

import com.ralronia.config.RalroNiaConfig;
import com.ralronia.entity.PortalProjectile;
import com.ralronia.item.GunData;
import com.ralronia.registry.ModRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The creative tab, the gameplay rules and the config. */
class HostRulesTest {

    /**
     * Builds the tab from an empty registry access and maps each stack to its GunData, or to its
     * item when it has none, so guns and plain items can be compared in one list.
     */
    private static List<Object> tab() {
        CreativeModeTab tab = ModRegistry.TAB.get();
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, RegistryAccess.EMPTY));
        return tab.getDisplayItems().stream()
                .map(s -> (Object) (s.get(ModRegistry.GUN_DATA.get()) != null ? s.get(ModRegistry.GUN_DATA.get()) : s.getItem()))
                .toList();
    }

    @Test
    void creativeTab() {
        TestGame.server(null);
        GunData chell = GunData.global("Chell"), atlas = GunData.global("Atlas"), pbody = GunData.global("P-body");
        // A server game lists the three global guns, then the two plain items.
        assertEquals(List.of(chell, atlas, pbody, ModRegistry.DUST_ENDER_PEARL.get(), ModRegistry.MINIATURE_BLACK_HOLE.get()), tab());

        TestGame.client(null);
        Object dust = ModRegistry.DUST_ENDER_PEARL.get(), hole = ModRegistry.MINIATURE_BLACK_HOLE.get();
        // The dev player's uuid without dashes is the owner key used in the three extra client
        // guns.
        String me = TestGame.DEV.toString().replace("-", "");
        assertEquals(List.of(chell, atlas, pbody,
                new GunData(me, "Dev", "Creative Inventory", 1, 2, 4, true),
                new GunData(me, "Dev", "Creative Inventory Type #2", 1, 2, 4, true),
                new GunData(me, "Dev", "Creative Inventory Type #3", 1, 2, 4, true), dust, hole), tab());
    }

    @Test
    void gunHoldersNeitherBreakNorLeftClick() {
        TestGame g = TestGame.server(null);
        g.room();
        ServerPlayer p = g.join(0, 64, 0, 0, 0);
        BlockPos wall = new BlockPos(0, 64, 5);
        TestGame.give(p, TestGame.gun("Chell"));
        // A gun in the main hand blocks both breaking and the left click.
        assertFalse(p.gameMode.destroyBlock(wall));
        assertFalse(p.gameMode.leftClickBlock(wall, Direction.NORTH));
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.setItemInHand(InteractionHand.OFF_HAND, TestGame.gun("Chell"));
        assertFalse(p.gameMode.destroyBlock(wall));
        // A gun in the off hand still blocks breaking, but the left click goes through and the
        // stone stays.
        assertTrue(p.gameMode.leftClickBlock(wall, Direction.NORTH));
        assertTrue(g.level.getBlockState(wall).is(Blocks.STONE));
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // With no gun held, the stone breaks.
        assertTrue(p.gameMode.destroyBlock(wall));
        assertTrue(g.level.getBlockState(wall).isAir());
    }

    /**
     * Spawns a zombie at the origin holding the gun and ticks the given side. It returns true as
     * soon as any sound plays or a portal projectile exists.
     */
    private static boolean firesWithin(Level level, Runnable tick, int ticks, ItemStack gun) {
        Zombie z = new Zombie(level);
        z.moveTo(0, 64, 0, 0, 0);
        TestGame.give(z, gun);
        level.addFreshEntity(z);
        // 0.008 a tick: 0.992^3000 < 1e-10 of never firing.
        for (int i = 0; i < ticks; i++) {
            tick.run();
            if (!level.sounds.isEmpty() || level.getAllEntities().stream().anyMatch(e -> e instanceof PortalProjectile)) return true;
        }
        return false;
    }

    @Test
    void zombiesWithGunsFireOnServerOnly() {
        TestGame g = TestGame.client(null);
        g.room();
        g.join(0, 64, -6, 0, 0);
        // Ticking the client's level alone never fires, even with a gun that has data.
        assertFalse(firesWithin(g.mc.level, g.mc::tick, 3000, TestGame.gun("Atlas")));
        // Only players get data for a gun without it; a zombie's fires nothing.
        ItemStack bare = new ItemStack(ModRegistry.PORTAL_GUN.get());
        // A bare gun never gets data on a zombie, so it never fires.
        assertFalse(firesWithin(g.level, g.server::tick, 3000, bare));
        assertNull(bare.get(ModRegistry.GUN_DATA.get()));
        assertTrue(firesWithin(g.level, g.server::tick, 3000, TestGame.gun("Atlas")));
    }

    @Test
    void configFileValues() {
        TestGame.server("[ralronia]\nmaxShootDistance = 40\ncanFireThroughGlass = true\n"
                + "entityGrabWeightBase = 10001\ncanPortalsResizeWhenCreated = \"no\"\n");
        // Values in the server file are read as written where valid: a distance of 40, glass
        // passing on.
        assertEquals(40, RalroNiaConfig.MAX_SHOOT_DISTANCE.get());
        assertTrue(RalroNiaConfig.CAN_FIRE_THROUGH_GLASS.get());
        // A weight base of 10001 comes out as 100.
        assertEquals(100, RalroNiaConfig.ENTITY_GRAB_WEIGHT_BASE.get());
        // The quoted string "no" for a boolean setting still leaves it true.
        assertTrue(RalroNiaConfig.CAN_PORTALS_RESIZE_WHEN_CREATED.get());

        TestGame.client("[ralronia]\nralroniaIndicatorSize = 55\nfancyPortals = false\nseeThroughPortals = 3\n");
        assertEquals(55, RalroNiaConfig.RALRONIA_INDICATOR_SIZE.get());
        assertFalse(RalroNiaConfig.FANCY_PORTALS.get());
        assertTrue(RalroNiaConfig.SEE_THROUGH_PORTALS.get());
        // In the new client game the shoot distance is 10000 again, not the 40 from the earlier
        // server game.
        assertEquals(10_000, RalroNiaConfig.MAX_SHOOT_DISTANCE.get());
    }
}
