package com.ralronia.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * The gun's data component: its owner, the channel it fires on, the size of its portals, how
 * much it can grab, and which portal type it fired last.
 *
 * @param uuid         owner's profile id without dashes, or "Global" for the default channels
 * @param ownerName    owner's name, shown only to people
 * @param channelName  channel within the owner's channels
 * @param width        portal width in blocks
 * @param height       portal height in blocks
 * @param grabStrength 1 to 4; blocks need at least 2
 * @param lastFired    true when A was fired last, false for B
 */
public record GunData(String uuid, String ownerName, String channelName, int width, int height,
                      int grabStrength, boolean lastFired) {

    /** Saved with the stack. The field names are the record's component names. */
    public static final Codec<GunData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("uuid").forGetter(GunData::uuid),
            Codec.STRING.fieldOf("ownerName").forGetter(GunData::ownerName),
            Codec.STRING.fieldOf("channelName").forGetter(GunData::channelName),
            Codec.INT.fieldOf("width").forGetter(GunData::width),
            Codec.INT.fieldOf("height").forGetter(GunData::height),
            Codec.INT.fieldOf("grabStrength").forGetter(GunData::grabStrength),
            Codec.BOOL.fieldOf("lastFired").forGetter(GunData::lastFired)
    ).apply(i, GunData::new));

    /** Sent to clients; the values are read back in the order they are written. */
    public static final StreamCodec<FriendlyByteBuf, GunData> STREAM_CODEC = StreamCodec.of(
            (buf, d) -> {
                buf.writeUtf(d.uuid);
                buf.writeUtf(d.ownerName);
                buf.writeUtf(d.channelName);
                buf.writeVarInt(d.width);
                buf.writeVarInt(d.height);
                buf.writeVarInt(d.grabStrength);
                buf.writeBoolean(d.lastFired);
            },
            buf -> new GunData(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));

    /**
     * A gun of one of the default "Global" channels (Chell, Atlas, P-body). Size, strength and
     * flag are those of the creative guns in ClientHooks; the owner is PortalSavedData's "Global".
     */
    public static GunData global(String channel) {
        return new GunData("Global", "Global", channel, 1, 2, 4, true);
    }

    /** A copy with only the last fired type changed. */
    public GunData withLastFired(boolean lastFired) {
        return new GunData(uuid, ownerName, channelName, width, height, grabStrength, lastFired);
    }
}
