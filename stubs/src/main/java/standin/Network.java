// Host-side network of the stand-in for NeoForge 21.1's payloads (plain host for the ralronia mod; not the real game).
package standin;

import io.netty.buffer.Unpooled;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.*;

/** Payloads in one JVM: encoded with the registered codec, decoded, logged, handed to the other side's handler. */
public final class Network {
    public record Registration(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            IPayloadHandler<?> handler, boolean toServer, boolean toClient, String version) {}

    public record Delivery(boolean toServer, Player player, CustomPacketPayload payload, boolean handled) {}

    record Context(Player player) implements IPayloadContext {
        /**
         * The task runs at once on the calling thread and the returned future is already complete,
         * unlike NeoForge, which queues the work on the receiving side's main thread.
         */
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    public static final Map<ResourceLocation, Registration> PAYLOADS = new LinkedHashMap<>();
    public static final List<Delivery> LOG = new ArrayList<>();

    public static boolean isRegistered(CustomPacketPayload.Type<?> type) { return PAYLOADS.containsKey(type.id()); }

    public static void reset() {
        PAYLOADS.clear();
        LOG.clear();
    }

    public static List<ServerPlayer> players() {
        return Host.server == null ? List.of() : Host.server.getPlayerList().getPlayers();
    }

    /** The local player's player on the server (same UUID), or null. */
    public static ServerPlayer serverPlayer(Player local) {
        for (ServerPlayer sp : players()) if (sp.getUUID().equals(local.getUUID())) return sp;
        return null;
    }

    public static boolean tracks(ServerPlayer p, Entity e) {
        double r = e.getType().clientTrackingRange() * 16.0, dx = p.getX() - e.getX(), dz = p.getZ() - e.getZ();
        return p != e && p.level() == e.level() && dx * dx + dz * dz <= r * r;
    }

    /** Sends to the server (target null) or to target's client. */
    public static void send(ServerPlayer target, CustomPacketPayload p, CustomPacketPayload... more) {
        send(p, target == null, target);
        for (CustomPacketPayload m : more) send(m, target == null, target);
    }

    @SuppressWarnings("unchecked")
    private static void send(CustomPacketPayload p, boolean toServer, ServerPlayer target) {
        Registration r = PAYLOADS.get(p.type().id());
        if (r == null || !(toServer ? r.toServer : r.toClient))
            throw new UnsupportedOperationException("Payload " + p.type().id() + " may not be sent to the " + (toServer ? "server" : "client"));
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) r.codec;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        codec.encode(buf, p);
        CustomPacketPayload decoded = codec.decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException(buf.readableBytes() + " bytes left decoding " + r.type.id());
        Player local = Host.client == null ? null : Host.client.player, receiver = null;
        if (local != null && toServer) target = serverPlayer(local);
        // Only the one local client can receive, so a payload aimed at any other player is logged
        // as unhandled, whereas NeoForge sends it to that player's connection.
        if (local != null && (toServer ? target != null : local.getUUID().equals(target.getUUID()))) receiver = toServer ? target : local;
        if (LOG.size() >= 10_000) LOG.remove(0);
        LOG.add(new Delivery(toServer, target, decoded, receiver != null));
        if (receiver != null) ((IPayloadHandler<CustomPacketPayload>) r.handler).handle(decoded, new Context(receiver));
    }
}
