// Stand-in for NeoForge 21.1's PacketDistributor (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.Entity;
import standin.Network;

/** Sends payloads between the client and the server of this JVM (standin.Network). */
public final class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.send(null, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.send(player, payload, payloads);
    }



    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer sp : Network.players()) if (Network.tracks(sp, entity)) Network.send(sp, payload, payloads);
    }

}
