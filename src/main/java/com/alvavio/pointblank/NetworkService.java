package com.alvavio.pointblank;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * Registers the mod's packets with the loader and sends them.
 */
public interface NetworkService {
    /**
     * The side a packet travels toward; the registered handler runs on the receiving side.
     */
    enum Direction {
        CLIENT_TO_SERVER,
        SERVER_TO_CLIENT
    }

    interface MessageContext {
        void enqueueWork(Runnable runnable);

        void setPacketHandled(boolean isPacketHandled);

        Player getSender();

        boolean isClientSide();
    }

    <M, B extends FriendlyByteBuf> void registerPacket(Class<M> packetClass, Direction direction,
            BiConsumer<M, RegistryFriendlyByteBuf> encoder, Function<RegistryFriendlyByteBuf, M> decoder,
            BiConsumer<M, MessageContext> handler);

    /**
     * Called once every packet is registered, on both sides.
     */
    default void onRegisteringPacketsCompleted() {
    }

    /**
     * Called on the client once the client bootstrap events have been posted.
     */
    default void onRegisteringClientPacketsCompleted() {
    }

    /**
     * The message is an instance of a class given to registerPacket with SERVER_TO_CLIENT.
     */
    void sendToClient(Object message, Player toPlayer);

    /**
     * The message is an instance of a class given to registerPacket with CLIENT_TO_SERVER.
     */
    void sendToServer(Object message);

    CustomPacketPayload createCustomPayload(Object packet);
}
