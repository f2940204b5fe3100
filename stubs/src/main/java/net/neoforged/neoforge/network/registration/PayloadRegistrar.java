// Stand-in for NeoForge 21.1's PayloadRegistrar (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import standin.Network;

public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }


    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Network.Registration(type, codec, handler, true, false, version));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Network.Registration(type, codec, handler, false, true, version));
    }


    /**
     * Registrations go into the shared map standin.Network.PAYLOADS keyed by payload id, not into
     * NeoForge's own network registry.
     */
    private PayloadRegistrar add(Network.Registration r) {
        if (Network.PAYLOADS.putIfAbsent(r.type().id(), r) != null) throw new IllegalArgumentException("Payload " + r.type().id() + " registered twice");
        return this;
    }
}
