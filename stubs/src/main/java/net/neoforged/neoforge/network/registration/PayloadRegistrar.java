// Stand-in for NeoForge's payload registrar: keeps the handlers by payload type and direction.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;


import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> toServer = new LinkedHashMap<>();
    private final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> toClient = new LinkedHashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // The codec is ignored in this stub, as nothing is encoded here; NeoForge keeps it to
        // encode and decode the payload.
        return register(toServer, type, handler);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(toClient, type, handler);
    }

    private PayloadRegistrar register(Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> handlers,
            CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        if (handlers.putIfAbsent(type, handler) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
        }
        return this;
    }

    /** Stand-in only: the handlers of payloads sent to the server, in order. */
    public Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> getToServer() {
        return Collections.unmodifiableMap(toServer);
    }

    /** Stand-in only: the handlers of payloads sent to the client, in order. */
    public Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> getToClient() {
        return Collections.unmodifiableMap(toClient);
    }
}
