// Stand-in for Minecraft 1.21.1's DimensionDataStorage (plain host).
package net.minecraft.world.level.storage;

import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** The "disk" (name to NBT {data, DataVersion}) is the server's; save() writes dirty data to it. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> disk;
    private final String prefix;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Map<String, CompoundTag> disk, String prefix, HolderLookup.Provider registries) {
        this.disk = disk;
        this.prefix = prefix;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) set(name, data = factory.constructor().get());
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        CompoundTag file = disk.get(prefix + name);
        // The factory's DataFixTypes is ignored, so stored data is read without the game's
        // data-fixer upgrade, and a name absent from disk is not cached as missing but is looked
        // up again on each call.
        if (!cache.containsKey(name) && file != null) cache.put(name, factory.deserializer().apply(file.copy().getCompound("data"), registries));
        return (T) cache.get(name);
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag file = new CompoundTag();
            file.put("data", data.save(new CompoundTag(), registries));
            file.putInt("DataVersion", 3955);
            disk.put(prefix + name, file);
            data.setDirty(false);
        });
    }
}
