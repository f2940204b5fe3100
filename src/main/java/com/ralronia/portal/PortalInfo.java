/*
 * Holds one portal's identity and where it sits, and converts it to and from an NBT tag. Owner
 * uuid, channel name and the A/B flag form its key, and pairKey builds the key of the opposite
 * type. isPair and isSameType compare those same three fields. A portal that has not been placed
 * keeps the NOT_PLACED sentinel as its position.
 */
package com.ralronia.portal;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/** Identifies a portal: owner {@code uuid}, channel name, type (A/B), colour and location. */
public class PortalInfo {

    /**
     * isPlaced tests only for this y of Integer.MIN_VALUE, so any position with that y reads as
     * not placed.
     */
    public static final BlockPos NOT_PLACED = new BlockPos(0, Integer.MIN_VALUE, 0);

    public String  uuid        = "Unknown";
    public String  channelName = "Unknown";
    public boolean isTypeA;
    public int     colour      = 0xFFFFFF;
    public BlockPos pos        = NOT_PLACED;

    public PortalInfo() {}

    public PortalInfo(String uuid, String channelName, boolean isTypeA) {
        this.uuid = uuid;
        this.channelName = channelName;
        this.isTypeA = isTypeA;
    }

    public PortalInfo setColour(int colour) { this.colour = colour; return this; }

    public PortalInfo copy() {
        PortalInfo i = new PortalInfo(uuid, channelName, isTypeA);
        i.colour = colour;
        i.pos = pos;
        return i;
    }

    public boolean  isPlaced() { return pos.getY() != Integer.MIN_VALUE; }
    public String   key()      { return uuid + "_" + channelName + "_" + (isTypeA ? "A" : "B"); }
    public String   pairKey()  { return uuid + "_" + channelName + "_" + (!isTypeA ? "A" : "B"); }

    /** {@code true} if {@code other} is on the same uuid+channel but the opposite type. */
    public boolean isPair(PortalInfo other) {
        return other.uuid.equals(uuid) && other.channelName.equals(channelName) && other.isTypeA != isTypeA;
    }

    /** {@code true} if {@code other} is on the same uuid+channel and is the same type. */
    public boolean isSameType(PortalInfo other) {
        return other.uuid.equals(uuid) && other.channelName.equals(channelName) && other.isTypeA == isTypeA;
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs the same owner, channel, type and position but ignores colour. hashCode
        // uses only the key, which equal objects share.
        return o instanceof PortalInfo i && isSameType(i) && i.pos.equals(pos);
    }

    @Override public int hashCode() { return key().hashCode(); }

    // --- (de)serialisation ---

    public PortalInfo load(CompoundTag tag) {
        uuid        = tag.getString("uuid");
        channelName = tag.getString("channelName");
        isTypeA     = tag.getBoolean("isTypeA");
        colour      = tag.getInt("colour");
        // Coordinates are read only if a "y" entry exists, matching save, which leaves them out
        // for an unplaced portal so that it loads back as NOT_PLACED.
        pos         = tag.contains("y")
                ? new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"))
                : NOT_PLACED;
        return this;
    }

    public CompoundTag save(CompoundTag tag) {
        tag.putString("uuid", uuid);
        tag.putString("channelName", channelName);
        tag.putBoolean("isTypeA", isTypeA);
        tag.putInt("colour", colour);
        if (isPlaced()) {
            tag.putInt("x", pos.getX());
            tag.putInt("y", pos.getY());
            tag.putInt("z", pos.getZ());
        }
        return tag;
    }

    @Override
    public String toString() {
        // For example, a placed type A portal prints as uuid_channel_A@x, y, z, and an unplaced
        // one prints with @none.
        return key() + "@" + (isPlaced() ? pos.toShortString() : "none");
    }
}
