// Stand-in for NeoForge 21.1's TicketSet (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

public record TicketSet(LongSet nonTicking, LongSet ticking) {
}
