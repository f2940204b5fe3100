/*
 * Keeps, for each portal block entity, a copy of its owned placements, updated by sync and dropped
 * by removeAll or clear. all() flattens them into a new list holding only placements that are set
 * up and not destroyed, which the client tick and teleport code walk every tick.
 */
package com.ralronia.client;

import com.ralronia.block.PortalBlockEntity;
import com.ralronia.portal.PortalPlacement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side list of portals, kept per owning portal block entity.
 */
public final class ClientPortalCache {
    /**
     * Insertion order is kept, so all() lists portals by the order their block entities were first
     * synced; a re-sync keeps the original position.
     */
    private static final Map<PortalBlockEntity, List<PortalPlacement>> PORTALS
            = new LinkedHashMap<>();

    private ClientPortalCache() {
    }

    public static void sync(PortalBlockEntity be) {
        // An empty owner map removes the entry rather than storing an empty list.
        if (be.owned.isEmpty()) {
            PORTALS.remove(be);
        } else {
            // The list is a copy, so additions to or removals from owned show up only at the next
            // sync, while the placements themselves are shared objects.
            PORTALS.put(be, new ArrayList<>(be.owned.values()));
        }
    }

    public static void removeAll(PortalBlockEntity be) {
        PORTALS.remove(be);
    }

    public static List<PortalPlacement> all() {
        // A new list each call, so callers may iterate it while the cache changes.
        List<PortalPlacement> out = new ArrayList<>();
        for (Collection<PortalPlacement> c : PORTALS.values()) {
            for (PortalPlacement p : c) {
                if (p.setup && !p.destroyed) out.add(p);
            }
        }
        return out;
    }

    public static void clear() {
        PORTALS.clear();
    }
}
