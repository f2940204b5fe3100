// Stand-in for Minecraft 1.21.1's ListTag (plain host).
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Accepts mixed element types, where the game's ListTag throws.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    public int getElementType() { return isEmpty() ? TAG_END : get(0).getId(); }
    public CompoundTag getCompound(int i) { return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public int[] getIntArray(int i) { return i < size() && get(i) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0]; }
    @Override public byte getId() { return TAG_LIST; }
    @Override public ListTag copy() { ListTag l = new ListTag(); for (Tag t : this) l.add(t.copy()); return l; }
}
