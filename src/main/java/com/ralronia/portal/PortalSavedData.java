/*
 * Persists the server's portal and channel registry in the overworld's data storage. Portals are
 * stored as PortalInfo entries, with at most one of each type per owner and channel;
 * updatePortalInfo is the single entry point that adds, replaces or drops entries. When a new
 * entry has a partner, it also links the two live PortalPlacements, resizing the partner first if
 * the shapes differ. Removing a live placement calls back into updatePortalInfo with remove set,
 * so removal runs through both classes. Channels are grouped by owner uuid and created with
 * generated colours on first lookup.
 */
package com.ralronia.portal;

import com.ralronia.network.PortalNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side registry of placed portals, keyed by owner + colour (only one of each type per
 * owner and channel).
 *
 * <p>Also stores the channels and their colours, grouped by owner.</p>
 */
public class PortalSavedData extends SavedData {

    public static final String DATA_ID = "RalroNiaPortalData";

    public final Set<PortalInfo> portals = new LinkedHashSet<>();
    public final Map<String, List<ChannelInfo>> channels = new HashMap<>();

    private static PortalSavedData createNew() {
        PortalSavedData d = new PortalSavedData();
        // Default global channels.
        List<ChannelInfo> list = new ArrayList<>();
        list.add(new ChannelInfo("Global", "Chell").setColour(0x0582FF, 0xFFB006));
        // Only created for a fresh store; load does not re-add them, so they exist only if saved
        // earlier.
        list.add(new ChannelInfo("Global", "Atlas").setColour(0x53A6D0, 0x3E03D1));
        list.add(new ChannelInfo("Global", "P-body").setColour(0xF9D660, 0x801614));
        d.channels.put("Global", list);
        d.setDirty();
        return d;
    }

    /**
     * computeIfAbsent either rebuilds the data through load from the saved tag or calls createNew,
     * and later calls for the same level get the cached instance.
     */
    public static PortalSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_ID);
    }

    public static PortalSavedData overworld(MinecraftServer server) {
        return get(server.overworld());
    }

    public static ChannelInfo lookupChannel(MinecraftServer server, String uuid, String channelName) {
        return overworld(server).getChannel(uuid, channelName);
    }

    /**
     * A lookup is never read-only: an unknown owner gets an empty list, and an unknown channel
     * gets generated colours, is appended and marks the data dirty.
     */
    public ChannelInfo getChannel(String uuid, String channelName) {
        List<ChannelInfo> list = channels.computeIfAbsent(uuid, k -> new ArrayList<>());
        for (ChannelInfo c : list) {
            if (c.channelName.equals(channelName)) {
                return c;
            }
        }
        int[] colours = PortalHelper.generateChannelColour(uuid, channelName);
        ChannelInfo c = new ChannelInfo(uuid, channelName).setColour(colours[0], colours[1]);
        list.add(c);
        setDirty();
        return c;
    }

    /**
     * Returns the first match in insertion order, or null when no entry pairs with info.
     */
    public PortalInfo findPair(PortalInfo info) {
        for (PortalInfo i : portals) {
            if (i.isPair(info)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Only the first matching entry is handled. A live placement's remove reports back through
     * updatePortalInfo with remove set, which drops the entry; without a placement the entry is
     * dropped here directly.
     */
    public void removePortal(ServerLevel level, PortalInfo info) {
        for (PortalInfo i : new ArrayList<>(portals)) {
            if (i.isSameType(info)) {
                PortalPlacement p = PortalPlacement.find(level, i);
                if (p != null) {
                    p.remove(level, null);
                } else {
                    portals.remove(i);
                    setDirty();
                }
                return;
            }
        }
    }

    public void updatePortalInfo(ServerLevel level, PortalInfo info, boolean remove) {
        if (remove) {
            portals.removeIf(i -> i.equals(info));
        } else {
            PortalInfo pair = null;
            PortalInfo sameType = null;
            // If several entries share the type, the last one seen wins; an entry equal to info is
            // skipped so re-sending the same info is not treated as a replacement.
            for (PortalInfo i : portals) {
                if (i.isSameType(info) && !i.equals(info)) {
                    sameType = i;
                } else if (i.isPair(info)) {
                    pair = i;
                }
            }

            // Only one of each colour per owner: re-placing replaces the old one.
            if (sameType != null) {
                PortalInfo old = sameType;
                PortalPlacement p = PortalPlacement.find(level, old);
                if (p != null) {
                    p.remove(level, null);
                }
                portals.removeIf(i -> i.equals(old));
            }

            // Removing before adding keeps one entry per info and moves it to the end of the
            // insertion order.
            portals.removeIf(i -> i.equals(info));
            portals.add(info.copy());

            if (pair != null) {
                PortalPlacement placement = PortalPlacement.find(level, info);
                PortalPlacement pairPlacement = PortalPlacement.find(level, pair);
                if (placement != null && pairPlacement != null) {
                    if (!placement.geometry.sameShapeAs(pairPlacement.geometry)) {
                        // The pair has a different shape; respawn it with this portal's size.
                        PortalGeometry g = pairPlacement.geometry;
                        // Copied before remove, because remove drops the pair's entry from portals
                        // through the nested updatePortalInfo call.
                        PortalInfo pairCopy = pair.copy();
                        pairPlacement.remove(level, null);
                        pairPlacement = null;
                        // The spawn position is one block behind the old pair's face, keeping its
                        // face and up directions but taking this portal's width and height; a
                        // failed spawn leaves the pair unlinked.
                        if (PortalHelper.spawnPortal(level, pairCopy.pos.relative(
                                        g.faceOn().getOpposite()), g.faceOn(), g.upDir(), pairCopy,
                                placement.geometry.width(), placement.geometry.height(), false)) {
                            pairPlacement = PortalPlacement.find(level, pairCopy);
                        }
                    }
                    // setPair writes the link into both placements and marks both block entities
                    // changed.
                    if (pairPlacement != null && !placement.destroyed) {
                        placement.setPair(level, pairPlacement);
                    }
                } else if (placement != null && pairPlacement == null && level.isLoaded(pair.pos)) {
                    // The partner's position is loaded but no live portal is there: drop the stale entry.
                    PortalInfo stale = pair;
                    portals.removeIf(i -> i.equals(stale));
                }
            }
        }
        // Runs for removals as well, so every call both saves and refreshes indicators for the
        // owner's channel.
        setDirty();
        PortalNetwork.queueIndicatorUpdate(level, info.uuid, info.channelName);
    }

    public boolean hasPortal(String uuid, String channelName, boolean typeA) {
        for (PortalInfo i : portals) {
            if (i.uuid.equals(uuid) && i.channelName.equals(channelName) && i.isTypeA == typeA) {
                return true;
            }
        }
        return false;
    }

    public static PortalSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PortalSavedData d = new PortalSavedData();
        ListTag list = tag.getList("portals", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            d.portals.add(new PortalInfo().load(list.getCompound(i)));
        }
        ListTag ch = tag.getList("channels", Tag.TAG_COMPOUND);
        for (int i = 0; i < ch.size(); i++) {
            // A channel whose uuid is still the placeholder after load is discarded; duplicates
            // are judged by ChannelInfo's equals.
            ChannelInfo c = new ChannelInfo("Unknown", "Unknown").load(ch.getCompound(i));
            if (!c.uuid.equals("Unknown")) {
                // Skip channels that are already stored for this owner.
                List<ChannelInfo> l = d.channels.computeIfAbsent(c.uuid, k -> new ArrayList<>());
                if (!l.contains(c)) {
                    l.add(c);
                }
            }
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Channels are written as one flat list; each ChannelInfo carries its uuid, which load
        // uses to regroup them by owner.
        ListTag list = new ListTag();
        for (PortalInfo i : portals) {
            list.add(i.save(new CompoundTag()));
        }
        tag.put("portals", list);

        ListTag ch = new ListTag();
        for (List<ChannelInfo> l : channels.values()) {
            for (ChannelInfo c : l) {
                ch.add(c.save(new CompoundTag()));
            }
        }
        tag.put("channels", ch);
        return tag;
    }

    public static final Factory<PortalSavedData> FACTORY =
            new Factory<>(PortalSavedData::createNew, PortalSavedData::load, null);
}
