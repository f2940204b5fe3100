// Stand-in for Minecraft 1.21.1.
package net.minecraft.nbt;

import com.mojang.serialization.*;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    public Tag createString(String v) { return StringTag.valueOf(v); }
    public Tag createInt(int v) { return new NumericTag(Tag.TAG_INT, v); }
    public Tag createBoolean(boolean v) { return new NumericTag(Tag.TAG_BYTE, (byte) (v ? 1 : 0)); }
    public DataResult<String> getStringValue(Tag t) { return t instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + t); }
    public DataResult<Number> getNumberValue(Tag t) { return t instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + t); }
    public DataResult<Boolean> getBooleanValue(Tag t) { return getNumberValue(t).map(n -> n.byteValue() != 0); }
    public Tag emptyMap() { return new CompoundTag(); }
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + map);
        CompoundTag out = c.copy();
        // Any key tag is used through its string form; the game's mergeToMap returns an error
        // unless the key is a StringTag.
        out.put(key.getAsString(), value);
        return DataResult.success(out);
    }
    public DataResult<Tag> get(Tag in, String key) {
        Tag t = in instanceof CompoundTag c ? c.get(key) : null;
        return t != null ? DataResult.success(t) : DataResult.error(() -> "No key " + key + " in " + in);
    }
}
