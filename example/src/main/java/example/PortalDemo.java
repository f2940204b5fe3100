package example;

import com.ralronia.item.GunData;
import com.ralronia.portal.PortalSavedData;
import com.ralronia.registry.ModRegistry;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.*;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import standin.Loader;

/** Starts the game through the stand-in loader, fires both portals at two walls of a room and walks a zombie through. */
public class PortalDemo {
    static MinecraftServer server;
    static Minecraft mc;

    public static void main(String[] args) throws Exception {
        var dir = Files.createTempDirectory("portal-demo");
        Loader.load(Dist.CLIENT, dir, Set.of());
        server = new MinecraftServer();
        ServerLevel level = server.overworld();
        mc = new Minecraft(dir.toFile(), new User("Dev", UUID.randomUUID()), new Window(960, 540));
        // A room: floor y 63, walls at z -5 and z 5.
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) for (int y = 63; y <= 67; y++)
            if (y == 63 || Math.abs(z) == 5) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);

        ServerPlayer sp = new ServerPlayer(server, level, "Dev", mc.getUser().getProfileId());
        server.getPlayerList().placeNewPlayer(sp);
        ClientLevel cl = new ClientLevel(mc, level.dimension());
        mc.setLevel(cl);
        LocalPlayer lp = new LocalPlayer(mc, cl, "Dev", sp.getUUID());
        lp.setId(sp.getId());
        cl.addEntity(lp);
        mc.setPlayer(lp);
        level.sendAllToClient();
        for (var p : new net.minecraft.world.entity.player.Player[] { sp, lp }) {
            ItemStack gun = new ItemStack(ModRegistry.PORTAL_GUN.get());
            gun.set(ModRegistry.GUN_DATA.get(), GunData.global("Chell"));
            p.setItemInHand(InteractionHand.MAIN_HAND, gun);
        }

        // Left click fires A at the south wall, right click B at the north wall (KeyEvent payloads to the server).
        fire(lp, 0, mc.options.keyAttack);
        fire(lp, 180, mc.options.keyUse);
        var portals = PortalSavedData.get(level).portals;
        portals.forEach(p -> System.out.println("portal " + (p.isTypeA ? "A" : "B") + " placed at " + p.pos));

        Zombie z = new Zombie(level);
        z.moveTo(0.5, 64, 2.5, 0, 0);
        level.addFreshEntity(z);
        for (int t = 0; t < 100 && z.getZ() > 0; t++) {
            z.zza = 1;
            tick(1);
        }
        System.out.printf("zombie came out at %.2f %.2f %.2f facing yaw %.0f%n", z.getX(), z.getY(), z.getZ(), z.getYRot());
        server.stopServer();
    }

    static void fire(LocalPlayer lp, float yaw, KeyMapping key) {
        // At the wall, a little down; the tick's movement packet carries it to the server.
        lp.moveTo(0.5, 64, 0.5, yaw, 12);
        tick(1);
        key.setDown(true);
        tick(1);
        key.setDown(false);
        tick(20);
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) { server.tick(); mc.tick(); }
    }
}
