// Stand-in for NeoForge 21.1's TicketHelper (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.*;
import net.minecraft.server.level.ServerLevel;

public class TicketHelper {
    private final TicketController controller;
    private final ServerLevel level;
    private final Map<UUID, TicketSet> snapshot = new LinkedHashMap<>();

    TicketHelper(TicketController controller, ServerLevel level) {
        this.controller = controller;
        this.level = level;
        controller.getEntityTickets(level).forEach((k, v) ->
                snapshot.put(k, new TicketSet(new LongOpenHashSet(v.nonTicking()), new LongOpenHashSet(v.ticking()))));
    }

    public Map<UUID, TicketSet> getEntityTickets() { return Collections.unmodifiableMap(snapshot); }

    public void removeTicket(UUID owner, long chunk, boolean ticking) { controller.remove(level, owner, chunk, ticking); }
}
