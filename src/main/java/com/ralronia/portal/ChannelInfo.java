/*
 * Carries one channel's uuid string, name and two colour ints, treats two instances as equal when
 * uuid and name match, and copies all four fields to and from an NBT tag under fixed keys, so that
 * save followed by load restores the same channel.
 */
package com.ralronia.portal;

import net.minecraft.nbt.CompoundTag;

/** A named portal channel with its two portal colours. */
public class ChannelInfo {

    public String uuid;
    public String channelName;
    public int colourA = 0xFFFFFFFF;
    public int colourB = 0xFFFFFFFF;

    public ChannelInfo(String uuid, String channelName) {
        this.uuid = uuid;
        this.channelName = channelName;
    }

    public ChannelInfo setColour(int colourA, int colourB) {
        this.colourA = colourA;
        this.colourB = colourB;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        // Colours take no part in equality, so a recoloured channel still equals its old copy and
        // replaces it as a map key.
        return obj instanceof ChannelInfo c && c.uuid.equals(this.uuid) && c.channelName.equals(this.channelName);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because an equal uuid and name always build the same joined
        // string.
        return (uuid + "_" + channelName).hashCode();
    }

    public ChannelInfo load(CompoundTag tag) {
        this.uuid = tag.getString("uuid");
        this.channelName = tag.getString("channelName");
        // When these keys are missing, the colours load as 0 rather than the all-bits-set field
        // default.
        this.colourA = tag.getInt("colourA");
        this.colourB = tag.getInt("colourB");
        return this;
    }

    public CompoundTag save(CompoundTag tag) {
        tag.putString("uuid", uuid);
        tag.putString("channelName", channelName);
        tag.putInt("colourA", colourA);
        tag.putInt("colourB", colourB);
        return tag;
    }
}
