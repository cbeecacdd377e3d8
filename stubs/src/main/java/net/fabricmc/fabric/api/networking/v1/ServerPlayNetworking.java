// Stand-in for Fabric API's server networking: keeps the receivers, and hands sent payloads to the player's connection.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;


import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        // Fabric throws if the type has no PayloadTypeRegistry entry; this stub does not check.
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(payload);
    }

    /** Stand-in only: hands a payload that came from the client to its receiver, as the server does. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean receive(ServerPlayer player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler == null) {
            return false;
        }
        handler.receive(payload, () -> player);
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();
    }
}
