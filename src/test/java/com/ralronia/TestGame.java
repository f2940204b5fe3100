package com.ralronia;

import com.ralronia.item.GunData;
import com.ralronia.registry.ModRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import standin.Loader;

/** Starts the mod through the stand-in loader, with a server and on request a client, for the tests. */
public final class TestGame {

    public static final UUID DEV = UUID.fromString("00000000-0000-0000-0000-00000000d0e5");

    public final Loader loader;
    public final MinecraftServer server;
    public final ServerLevel level;
    public Minecraft mc;

    private TestGame(Dist dist, Path dir, Set<String> otherMods) {
        // The last game ends as the host ends it (logout, server stop), so static state does not carry over.
        if (standin.Host.client != null) standin.Host.client.disconnect();
        if (standin.Host.server != null) standin.Host.server.stopServer();
        loader = Loader.load(dist, dir, otherMods);
        server = new MinecraftServer();
        level = server.overworld();
    }

    /** A dedicated server run; {@code toml} (may be null) is written as the common config first. */
    public static TestGame server(String toml) {
        return new TestGame(Dist.DEDICATED_SERVER, dir("ralronia-common.toml", toml), Set.of());
    }

    /** A client run with the named other mods installed; {@code toml} (may be null) is the client config. */
    public static TestGame client(String toml, String... otherMods) {
        Path dir = dir("ralronia-client.toml", toml);
        TestGame g = new TestGame(Dist.CLIENT, dir, Set.of(otherMods));
        g.mc = new Minecraft(dir.toFile(), new User("Dev", DEV), new Window(960, 540));
        return g;
    }

    private static Path dir(String file, String toml) {
        try {
            Path dir = Files.createTempDirectory("ralronia");
            if (toml != null) {
                Files.createDirectories(dir.resolve("config"));
                Files.writeString(dir.resolve("config").resolve(file), toml);
            }
            return dir;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A server player standing at the given spot; on a client run the local player joins with it. */
    public ServerPlayer join(double x, double y, double z, float yRot, float xRot) {
        ServerPlayer p = new ServerPlayer(server, level, "Dev", DEV);
        p.moveTo(x, y, z, yRot, xRot);
        server.getPlayerList().placeNewPlayer(p);
        if (mc != null) {
            ClientLevel cl = new ClientLevel(mc, level.dimension());
            mc.setLevel(cl);
            LocalPlayer lp = new LocalPlayer(mc, cl, "Dev", DEV);
            // One id on both sides, as the login packet gives it.
            lp.setId(p.getId());
            lp.moveTo(x, y, z, yRot, xRot);
            cl.addEntity(lp);
            mc.setPlayer(lp);
            level.sendAllToClient();
        }
        return p;
    }

    /** A gun of one of the default global channels. */
    public static ItemStack gun(String channel) {
        ItemStack s = new ItemStack(ModRegistry.PORTAL_GUN.get());
        s.set(ModRegistry.GUN_DATA.get(), GunData.global(channel));
        return s;
    }

    public static void give(net.minecraft.world.entity.LivingEntity e, ItemStack stack) {
        e.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** Fills the box between the two corners (inclusive) with the state. */
    public void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) level.setBlock(new BlockPos(x, y, z), state, 3);
    }

    /** A stone floor at y 63 and a stone wall at z 5 (x -4..4, y 64..68). */
    public void room() {
        fill(-8, 63, -8, 8, 63, 8, Blocks.STONE.defaultBlockState());
        fill(-4, 64, 5, 4, 68, 5, Blocks.STONE.defaultBlockState());
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            if (mc != null) mc.tick();
        }
    }
}
