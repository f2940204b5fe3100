/*
 * Wires the mod into NeoForge. Registries, configs, network payloads and the chunk-ticket
 * controller go on the mod bus, and game-event listeners go on NeoForge.EVENT_BUS. Those listeners
 * stop block breaking and left-clicks while a RalroNia item is held, and let zombies holding one
 * fire portals at random. They also run GrabHelper and flush portal indicators after each server
 * tick, and release or clear per-player and per-level state when a player logs out, changes
 * dimension, a level unloads or the server stops.
 */
package com.ralronia;

import com.mojang.logging.LogUtils;
import com.ralronia.config.RalroNiaConfig;
import com.ralronia.entity.ProjectileChunkLoader;
import com.ralronia.item.RalroNiaItem;
import com.ralronia.network.PortalNetwork;
import com.ralronia.portal.GrabHelper;
import com.ralronia.portal.PortalHelper;
import com.ralronia.portal.ServerPortalCache;
import com.ralronia.registry.ModRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

@Mod(RalroNia.MOD_ID)
public class RalroNia {

    public static final String MOD_ID = "ralronia";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Builds a resource location in this mod's namespace, so id("portal") gives "ralronia:portal".
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    public RalroNia(IEventBus modBus, ModContainer container) {
        ModRegistry.register(modBus);
        container.registerConfig(ModConfig.Type.COMMON, RalroNiaConfig.COMMON_SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, RalroNiaConfig.CLIENT_SPEC);
        // Payload handlers and ticket controllers must be registered through these mod-bus events
        // during startup, not on the game bus below.
        modBus.addListener(RegisterPayloadHandlersEvent.class, PortalNetwork::register);
        modBus.addListener(RegisterTicketControllersEvent.class, e -> e.register(ProjectileChunkLoader.CONTROLLER));

        var bus = NeoForge.EVENT_BUS;

        // Any non-empty result from getHeldGun cancels the break, so a player holding the gun
        // cannot break blocks.
        bus.addListener(BlockEvent.BreakEvent.class, e -> {
            if (!RalroNiaItem.getHeldGun(e.getPlayer()).isEmpty()) e.setCanceled(true);
        });

        bus.addListener(PlayerInteractEvent.LeftClickBlock.class, e -> {
            // Only the main hand is checked here, unlike the break listener above, which relies on
            // getHeldGun.
            if (e.getEntity().getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof RalroNiaItem) e.setCanceled(true);
        });

        bus.addListener(EntityTickEvent.Post.class, e -> {
            var ent = e.getEntity();
            // Runs only on the logical server, so portals are never shot from client-side zombie
            // copies.
            if (ent instanceof Zombie z && !z.level().isClientSide) {
                var stack = z.getMainHandItem();
                if (stack.getItem() instanceof RalroNiaItem
                        && z.getRandom().nextFloat() < 0.008f) {
                    PortalHelper.shootPortal(z, stack, z.getRandom().nextBoolean());
                }
            }
        });

        bus.addListener(ServerTickEvent.Post.class, e -> {
            // GrabHelper is ticked before indicators are flushed, once after every server tick.
            GrabHelper.tickServer();
            PortalNetwork.flushIndicators(e.getServer());
        });
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, e -> {
            // Drops any grab and network state tied to the leaving player.
            GrabHelper.release(e.getEntity());
            PortalNetwork.forget(e.getEntity());
        });
        bus.addListener(PlayerEvent.PlayerChangedDimensionEvent.class,
                e -> {
                    GrabHelper.release(e.getEntity());
                    // Indicators are resent only for server-side players, after the move into the
                    // new dimension.
                    if (e.getEntity() instanceof ServerPlayer sp)
                        PortalNetwork.resendIndicators(sp);
                });
        bus.addListener(LevelEvent.Unload.class,
                e -> {
                    // The unload event gives a LevelAccessor, so the cache is cleared only when it
                    // is a real Level.
                    if (e.getLevel() instanceof Level l)
                        ServerPortalCache.clear(l);
                });
        bus.addListener(ServerStoppingEvent.class, e -> {
            // Clears static state so nothing carries over into a later server started in the same
            // process.
            GrabHelper.clear();
            PortalNetwork.clear();
        });
    }
}
