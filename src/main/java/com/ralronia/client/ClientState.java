/*
 * Holds the client's mutable mod state as static fields: crosshair indicators per gun owner and
 * channel, active grabs by grabber id, the firing timer, zoom toggle and counter, and the hand
 * bounce. Indicators are created on first lookup, which asks the server once, and filled by
 * updateIndicator. reset restores every field, clears the portal cache and is called on logout.
 */
package com.ralronia.client;

import com.ralronia.network.PortalNetwork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-only mutable state, in one place.
 */
public final class ClientState {

    // --- crosshair indicator (keyed by gun owner + channel) ---

    public static final class Indicator {
        /**
         * -1 means no server data yet; renderIndicator draws nothing while colourA holds it.
         */
        public int colourA = -1;
        public int colourB = -1;
        public boolean portalA;
        public boolean portalB;
    }

    private static final Map<String, Indicator> INDICATORS = new HashMap<>();
    /**
     * Keys already requested from the server, so each gun asks at most once until reset.
     */
    private static final Set<String> REQUESTED = new HashSet<>();

    /**
     * A NUL separator keeps pairs distinct, so ("ab","c") and ("a","bc") map to different keys
     * unless a part itself contains that character.
     */
    private static String key(String uuid, String channel) {
        return uuid + "\0" + channel;
    }

    /** The indicator for a gun, requesting server sync on first use. */
    public static Indicator indicator(String uuid, String channel) {
        String k = key(uuid, channel);
        Indicator ind = INDICATORS.get(k);
        if (ind == null) {
            ind = new Indicator();
            INDICATORS.put(k, ind);
        }
        // add returns true only the first time, so the request goes out once per key; a key
        // already filled by updateIndicator sends none.
        if (REQUESTED.add(k)) {
            PacketDistributor.sendToServer(
                    new PortalNetwork.RequestIndicator(uuid, channel));
        }
        return ind;
    }

    /**
     * Creates the entry if no lookup happened yet, and marks the key as requested so a later
     * lookup does not ask again.
     */
    public static void updateIndicator(PortalNetwork.Indicator p) {
        Indicator ind = INDICATORS.computeIfAbsent(
                key(p.uuid(), p.channel()), k -> new Indicator());
        ind.colourA = p.colourA();
        ind.colourB = p.colourB();
        ind.portalA = p.portalA();
        ind.portalB = p.portalB();
        REQUESTED.add(key(p.uuid(), p.channel()));
    }

    // --- client grab state ---

    public static final class ClientGrab {
        /**
         * Entity ids of grabber and held entity; distance follows later grab packets and time
         * counts ticks in onClientTick while the local player is the grabber.
         */
        public final int grabberId;
        public final int grabbedId;
        public float distance;
        public int time;

        ClientGrab(int grabberId, int grabbedId, float distance) {
            this.grabberId = grabberId;
            this.grabbedId = grabbedId;
            this.distance = distance;
        }
    }

    /** Active grabs keyed by grabber entity id. */
    public static final Map<Integer, ClientGrab> GRABS = new HashMap<>();

    /**
     * Ticks since the last shot; starting at 100 means a fresh session begins long past any shot.
     */
    public static int firingTime = 100;
    public static boolean zoom;
    /**
     * -1 means zoom fully off; 0 to 5 tracks zoom progress.
     */
    public static int zoomCounter = -1;

    /** Hand bounce offset, decayed each tick. */
    public static float handNudge;
    public static float prevHandNudge;

    private ClientState() {
    }

    /**
     * A null grabber gives null rather than a lookup.
     */
    public static ClientGrab grabOf(Entity grabber) {
        return grabber == null ? null : GRABS.get(grabber.getId());
    }

    /**
     * Linear scan over all grabs, since the map is keyed by grabber, not by held entity.
     */
    public static boolean isGrabbed(Entity e) {
        for (ClientGrab g : GRABS.values()) {
            if (g.grabbedId == e.getId()) return true;
        }
        return false;
    }

    public static void nudgeHand(float amount) {
        handNudge += amount;
    }

    public static void reset() {
        INDICATORS.clear();
        REQUESTED.clear();
        GRABS.clear();
        zoom = false;
        zoomCounter = -1;
        firingTime = 100;
        prevHandNudge = 0f;
        handNudge = 0f;
        ClientPortalCache.clear();
    }
}
