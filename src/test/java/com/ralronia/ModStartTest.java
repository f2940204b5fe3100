/*
 * Starts the mod as the loader would and checks that registration happened. Every DeferredHolder
 * in ModRegistry and ModSounds resolves, the six payload ids are registered, the projectile ticket
 * controller is registered, and a game-bus listener clears a level's portal cache on unload. The
 * client test checks the loaded mod count and that ClientEvents is subscribed.
 */
package com.ralronia;

import static org.junit.jupiter.api.Assertions.*;

import com.ralronia.entity.ProjectileChunkLoader;
import com.ralronia.portal.PortalPlacement;
import com.ralronia.portal.ServerPortalCache;
import com.ralronia.registry.ModRegistry;
import com.ralronia.registry.ModSounds;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.Test;
import standin.Network;

/** The mod's start, as the loader runs it. */
class ModStartTest {

    @Test
    void startRegistersEverything() throws Exception {
        TestGame g = TestGame.server(null);
        for (Class<?> holderClass : new Class<?>[] { ModRegistry.class, ModSounds.class }) {
            // Reads every public static field by reflection. A DeferredHolder that fails to
            // resolve reports the field's name.
            for (Field f : holderClass.getFields()) {
                if (f.get(null) instanceof DeferredHolder<?, ?> h) assertNotNull(h.get(), f.getName());
            }
        }
        Set<String> payloads = Network.PAYLOADS.keySet().stream().map(Object::toString).collect(Collectors.toSet());
        assertEquals(Set.of("ralronia:key_event", "ralronia:player_teleport", "ralronia:entity_snap",
                "ralronia:indicator", "ralronia:request_indicator", "ralronia:grab_event"), payloads);
        assertTrue(TicketController.REGISTERED.contains(ProjectileChunkLoader.CONTROLLER));

        // A game-bus listener at work: unloading a level drops its portal cache.
        ServerPortalCache.add(g.level, new PortalPlacement());
        g.server.unloadLevel(Level.OVERWORLD);
        assertTrue(ServerPortalCache.get(g.level).isEmpty());
    }

    @Test
    void clientStartRegistersListeners() {
        TestGame g = TestGame.client(null);
        assertEquals(2, g.loader.mods.size());
        assertTrue(g.loader.subscribers.contains(com.ralronia.client.ClientEvents.class));
    }
}
