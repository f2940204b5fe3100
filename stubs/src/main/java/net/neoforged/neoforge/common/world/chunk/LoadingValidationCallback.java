// Stand-in for NeoForge 21.1's LoadingValidationCallback (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.common.world.chunk;

import net.minecraft.server.level.ServerLevel;

@FunctionalInterface
public interface LoadingValidationCallback {
    void validateTickets(ServerLevel level, TicketHelper ticketHelper);
}
