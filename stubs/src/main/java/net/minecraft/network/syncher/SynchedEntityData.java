// Stand-in for Minecraft 1.21.1.
package net.minecraft.network.syncher;

import java.util.*;

/** Values by accessor id; a value stays dirty (from its definition on) until packed. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Map<Integer, EntityDataAccessor<?>> accessors = new TreeMap<>();
    private final Map<Integer, Object> values = new HashMap<>();
    private final Set<Integer> dirty = new TreeSet<>();

    /** Ids continue after the nearest superclass that defined any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) if (LAST_ID.containsKey(c)) { id = LAST_ID.get(c) + 1; break; }
        LAST_ID.put(clazz, id);
        return serializer.createAccessor(id);
    }
    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> a) { return (T) values.get(a.id()); }
    public <T> void set(EntityDataAccessor<T> a, T value) { set(a, value, false); }
    public <T> void set(EntityDataAccessor<T> a, T value, boolean force) {
        if (!accessors.containsKey(a.id())) throw new IllegalArgumentException("Unknown data id " + a.id());
        // Nothing is told of the change here; the game's set also calls the entity's
        // onSyncedDataUpdated.
        if (!Objects.equals(values.put(a.id(), value), value) || force) dirty.add(a.id());
    }
    public boolean isDirty() { return !dirty.isEmpty(); }
    /** Copies of the dirty values, clearing the marks; null if none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<DataValue<?>> packDirty() {
        if (dirty.isEmpty()) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (int id : dirty) { EntityDataSerializer s = accessors.get(id).serializer(); out.add(new DataValue<>(id, s, s.copy(values.get(id)))); }
        dirty.clear();
        return out;
    }
    /** Every value (what a spawn packet carries); the dirty marks stay for packDirty. */
    public List<DataValue<?>> getNonDefaultValues() {
        // Returns every value and never null; the game's version lists only values changed from
        // their defined ones and returns null when there are none.
        List<DataValue<?>> out = new ArrayList<>();
        for (var a : accessors.entrySet()) { EntityDataSerializer s = a.getValue().serializer(); out.add(new DataValue<>(a.getKey(), s, s.copy(values.get(a.getKey())))); }
        return out;
    }
    public void assignValues(List<DataValue<?>> list) { for (DataValue<?> v : list) values.put(v.id(), v.value()); }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}

    public static class Builder {
        private final SynchedEntityData data = new SynchedEntityData();
        public Builder(Object entity) {}
        public <T> Builder define(EntityDataAccessor<T> a, T value) {
            if (data.accessors.put(a.id(), a) != null) throw new IllegalArgumentException("Duplicate id value for " + a.id());
            data.values.put(a.id(), value);
            data.dirty.add(a.id());
            return this;
        }
        public SynchedEntityData build() { return data; }
    }
}
