/*
 * Keeps a per-level list of portal placements on the server, guarded by one lock through
 * synchronized static methods. Levels are weak keys, so a level's list can be collected once the
 * level is otherwise unreachable. Reads return a copy, so callers can iterate while others add or
 * remove.
 */
package com.ralronia.portal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Per-level cache of portal placements on the server.
 */
public final class ServerPortalCache {

    private static final Map<Level, List<PortalPlacement>> PORTALS = new WeakHashMap<>();

    public static synchronized void add(ServerLevel level, PortalPlacement p) {
        List<PortalPlacement> list = PORTALS.computeIfAbsent(level, l -> new ArrayList<>());
        // PortalPlacement does not override equals, so this check rejects only the same object
        // added twice.
        if (!list.contains(p)) {
            list.add(p);
        }
    }

    public static synchronized void remove(ServerLevel level, PortalPlacement p) {
        List<PortalPlacement> list = PORTALS.get(level);
        if (list != null) {
            list.remove(p);
        }
    }

    public static synchronized List<PortalPlacement> get(Level level) {
        List<PortalPlacement> list = PORTALS.get(level);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    public static synchronized void clear(Level level) {
        PORTALS.remove(level);
    }

    private ServerPortalCache() {}
}
