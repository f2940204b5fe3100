// Stand-in for NeoForge 21.1's ModList (plain host for the ralronia mod; not the real game).
package net.neoforged.fml;

import java.util.*;

public class ModList {
    private static ModList instance = new ModList(List.of());
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public ModList(List<ModContainer> containers) {
        for (ModContainer c : containers) mods.put(c.getModId(), c);
    }

    public static ModList get() { return instance; }

    public static void set(ModList list) { instance = list; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
