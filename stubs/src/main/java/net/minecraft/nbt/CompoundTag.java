// Stand-in for Minecraft 1.21.1.
package net.minecraft.nbt;

import java.util.*;

/** Named tags; a missing or mistyped key reads as 0, "" or an empty tag. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public void remove(String key) { tags.remove(key); }
    public boolean isEmpty() { return tags.isEmpty(); }
    /** Copies other's entries in, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> { if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag m) m.merge(c); else put(k, v.copy()); });
        return this;
    }
    public void putBoolean(String k, boolean v) { put(k, new NumericTag(TAG_BYTE, (byte) (v ? 1 : 0))); }
    public void putInt(String k, int v) { put(k, new NumericTag(TAG_INT, v)); }
    public void putDouble(String k, double v) { put(k, new NumericTag(TAG_DOUBLE, v)); }
    public void putString(String k, String v) { put(k, StringTag.valueOf(v)); }
    public void putIntArray(String k, int[] v) { put(k, new IntArrayTag(v)); }
    private NumericTag num(String k) { return tags.get(k) instanceof NumericTag n ? n : new NumericTag(TAG_INT, 0); }
    public boolean getBoolean(String k) { return num(k).getAsByte() != 0; }
    public int getInt(String k) { return num(k).getAsInt(); }
    public double getDouble(String k) { return num(k).getAsDouble(); }
    public String getString(String k) { return tags.get(k) instanceof StringTag s ? s.getAsString() : ""; }
    public int[] getIntArray(String k) { return tags.get(k) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }
    public CompoundTag getCompound(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(String k, int type) { return tags.get(k) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag(); }
    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public CompoundTag copy() { CompoundTag c = new CompoundTag(); tags.forEach((k, v) -> c.put(k, v.copy())); return c; }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints Java map syntax ({k=v}); the game prints SNBT ({k:v}).
     */
    @Override public String toString() { return tags.toString(); }
}
