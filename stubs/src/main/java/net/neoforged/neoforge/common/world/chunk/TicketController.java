// Stand-in for NeoForge 21.1's TicketController (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.*;
import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class TicketController {
    public static final List<TicketController> REGISTERED = new ArrayList<>();
    private final ResourceLocation id;
    private final LoadingValidationCallback callback;
    private final Map<ServerLevel, Map<UUID, TicketSet>> tickets = new WeakHashMap<>();

    public TicketController(ResourceLocation id, LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public ResourceLocation id() { return id; }

    /**
     * Unlike NeoForge, which adds a forced-chunk ticket to the level and saves it, this stub only
     * records the chunk in per-level sets, and the result says whether that set changed.
     */
    public boolean forceChunk(ServerLevel level, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        if (!add) return remove(level, owner.getUUID(), chunk, ticking);
        TicketSet s = getEntityTickets(level).computeIfAbsent(owner.getUUID(), k -> new TicketSet(new LongOpenHashSet(), new LongOpenHashSet()));
        return (ticking ? s.ticking() : s.nonTicking()).add(chunk);
    }

    boolean remove(ServerLevel level, UUID owner, long chunk, boolean ticking) {
        Map<UUID, TicketSet> map = getEntityTickets(level);
        TicketSet s = map.get(owner);
        if (s == null) return false;
        boolean changed = (ticking ? s.ticking() : s.nonTicking()).remove(chunk);
        if (s.ticking().isEmpty() && s.nonTicking().isEmpty()) map.remove(owner);
        return changed;
    }

    /** Host: live tickets; forcedChunks: all forced chunks; validateTickets: runs the reload callback. */
    public Map<UUID, TicketSet> getEntityTickets(ServerLevel level) {
        return tickets.computeIfAbsent(level, k -> new LinkedHashMap<>());
    }

    public static LongSet forcedChunks(ServerLevel level) {
        LongSet all = new LongOpenHashSet();
        for (TicketController c : REGISTERED)
            for (TicketSet s : c.getEntityTickets(level).values()) {
                all.addAll(s.ticking());
                all.addAll(s.nonTicking());
            }
        return all;
    }

    public void validateTickets(ServerLevel level) {
        if (callback != null) callback.validateTickets(level, new TicketHelper(this, level));
    }
}
