// Stand-in for NeoForge 21.1's RegisterKeyMappingsEvent (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.client.event;

import java.util.*;
import net.minecraft.client.*;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping key) {
        if (!mappings.contains(key)) mappings.add(key);
        if (Minecraft.getInstance() != null) addTo(Minecraft.getInstance().options, key);
    }

    public static void addTo(Options options, KeyMapping key) {
        // A key already in the array is skipped here; the game's event appends it regardless.
        if (Arrays.asList(options.keyMappings).contains(key)) return;
        KeyMapping[] all = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        all[all.length - 1] = key;
        options.keyMappings = all;
    }
}
