package com.ralronia.entity;

import com.ralronia.RalroNia;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketSet;

/**
 * Loads the chunks around an in-flight {@link PortalProjectile} so it keeps ticking (and can still
 * strike a surface and become a portal) after the player who fired it has moved on.
 */
public final class ProjectileChunkLoader {

    /** Ticket controller for in-flight portal projectiles. */
    public static final TicketController CONTROLLER = new TicketController(
            RalroNia.id("projectile"),
            (level, helper) -> helper.getEntityTickets().keySet().forEach(uuid -> {
                // Drop every saved entity ticket; none are kept across a reload.
                TicketSet tickets = helper.getEntityTickets().get(uuid);
                // FORCED lives only in memory, so a ticket restored after a restart would have no
                // projectile left to release it.
                tickets.nonTicking().forEach(c -> helper.removeTicket(uuid, c, false));
                tickets.ticking().forEach(c -> helper.removeTicket(uuid, c, true));
            }));

    /** The chunks each projectile is currently keeping loaded, so moving it can be a cheap diff. */
    private static final Map<UUID, Set<Long>> FORCED = new HashMap<>();

    /** Re-centres the loaded chunks on the projectile's path. Call every tick it is in flight. */
    public static void update(ServerLevel level, PortalProjectile projectile) {
        Set<Long> want = new HashSet<>();
        // The current chunk, plus the one three ticks of motion ahead.
        Vec3 pos = projectile.position();
        // Math.floor comes before the shift. For example, x = -0.5 floors to -1 and lands in chunk
        // -1, where a plain int cast would give chunk 0.
        want.add(ChunkPos.asLong((int) Math.floor(pos.x) >> 4, (int) Math.floor(pos.z) >> 4));
        // At about 5 blocks per tick this point is 15 blocks ahead, so it is never more than one
        // chunk away on each axis. It may be the same chunk.
        Vec3 ahead = pos.add(projectile.getDeltaMovement().scale(3));
        want.add(ChunkPos.asLong((int) Math.floor(ahead.x) >> 4, (int) Math.floor(ahead.z) >> 4));

        Set<Long> have = FORCED.computeIfAbsent(projectile.getUUID(), k -> new HashSet<>());
        // Stale chunks are released first, then new ones are forced. A chunk in both sets is left
        // untouched, and the last argument requests ticking.
        for (long c : have) if (!want.contains(c)) CONTROLLER.forceChunk(level, projectile, ChunkPos.getX(c), ChunkPos.getZ(c), false, true);
        for (long c : want) if (!have.contains(c)) CONTROLLER.forceChunk(level, projectile, ChunkPos.getX(c), ChunkPos.getZ(c), true, true);
        // The set is updated in place; only release() removes the map entry.
        have.clear();
        have.addAll(want);
    }

    /** Releases everything the projectile was keeping loaded. Call when it is removed. */
    public static void release(ServerLevel level, PortalProjectile projectile) {
        Set<Long> have = FORCED.remove(projectile.getUUID());
        if (have == null) return;
        for (long c : have) CONTROLLER.forceChunk(level, projectile, ChunkPos.getX(c), ChunkPos.getZ(c), false, true);
    }

    private ProjectileChunkLoader() {}
}
