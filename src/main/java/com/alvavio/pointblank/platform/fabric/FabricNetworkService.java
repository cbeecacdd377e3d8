/*
 * Adapts the mod's packet API to Fabric's payload networking. registerPacket only records a codec,
 * a payload type and a handler for each message class. Nothing reaches Fabric until
 * onRegisteringPacketsCompleted registers the payload types for both directions plus server
 * receivers, and onRegisteringClientPacketsCompleted adds client receivers for server-to-client
 * packets. Every message travels wrapped in a FabricPayload, and handlers get the unwrapped data
 * together with a MessageContext that schedules work on the client or server thread.
 */
package com.alvavio.pointblank.platform.fabric;

import com.alvavio.pointblank.NetworkService;
import com.alvavio.pointblank.util.MiscUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class FabricNetworkService implements NetworkService {
    
    /**
     * Insertion order is kept, so Fabric registration follows the order in which packets were
     * declared; re-registering a class replaces its info but keeps its original position.
     */
    private final LinkedHashMap<Class<?>, PacketInfo<?>> packetRegistrations = new LinkedHashMap<>();
    
    @Override
    public <M, B extends FriendlyByteBuf> void registerPacket(Class<M> packetClass,
            Direction direction,
            BiConsumer<M, RegistryFriendlyByteBuf> encoder,
            Function<RegistryFriendlyByteBuf, M> decoder, 
            BiConsumer<M, MessageContext> handler) {
        // The message codec is built from the caller's encoder and decoder, and composite wraps it
        // so that a FabricPayload is written as just its data.
        StreamCodec<RegistryFriendlyByteBuf, M> mCodec = StreamCodec.ofMember(encoder::accept, decoder::apply);
        StreamCodec<? super RegistryFriendlyByteBuf, FabricPayload<M>> codec = StreamCodec.composite(mCodec, FabricPayload::getData, FabricPayload::new);
        // The channel id is pointblank plus the lowercased simple class name, so a class
        // FireModePacket becomes pointblank:firemodepacket. Locale.ROOT keeps the lowercasing
        // independent of the system locale.
        CustomPacketPayload.Type<FabricPayload<M>> type = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("pointblank", packetClass.getSimpleName().toLowerCase(Locale.ROOT)));
        // The stored handler unwraps the payload, so the caller's handler receives the plain
        // message.
        packetRegistrations.put(packetClass, new PacketInfo<M>(direction, codec, type, (payload, context) -> {
            handler.accept(payload.getData(), context);
        }));
    }
    
    @Override
    public void onRegisteringPacketsCompleted() {
        for(Map.Entry<Class<?>, PacketInfo<?>> entry : packetRegistrations.entrySet()) {
            PacketInfo<?> packetInfo = entry.getValue();
            registerPacket(packetInfo);
        }
    }

    @Override
    public void onRegisteringClientPacketsCompleted() {
        for(Map.Entry<Class<?>, PacketInfo<?>> entry : packetRegistrations.entrySet()) {
            PacketInfo<?> packetInfo = entry.getValue();
            registerClientPacketReceiver(packetInfo);
        }
    }
    
    /**
     * Client-to-server packets get their payload type and a global server receiver.
     * Server-to-client packets only get their type here, because their receiver is added by
     * registerClientPacketReceiver. A direction that matches neither branch is not registered.
     */
    private <T> void registerPacket(PacketInfo<T> packetInfo) {
        if(packetInfo.direction == Direction.CLIENT_TO_SERVER) {
            PayloadTypeRegistry.playC2S().register(packetInfo.type, packetInfo.codec);
            ServerPlayNetworking.registerGlobalReceiver(packetInfo.type, (payload, context) -> {
                packetInfo.handler.accept(payload, new FabricC2SMessageContext(context));
            });
        } else if(packetInfo.direction == Direction.SERVER_TO_CLIENT) {
            PayloadTypeRegistry.playS2C().register(packetInfo.type, packetInfo.codec);
        }
    }
    
    /**
     * Only server-to-client packets get a client receiver; the other direction was already handled
     * on the server side.
     */
    private <T> void registerClientPacketReceiver(PacketInfo<T> packetInfo) {
        if(packetInfo.direction == Direction.SERVER_TO_CLIENT) {
            ClientPlayNetworking.registerGlobalReceiver(packetInfo.type, (payload, context) -> {
                packetInfo.handler.accept(payload, new FabricS2CMessageContext(context));
            });
        }
    }

    @Override
    public void sendToClient(Object message, Player toPlayer) {
        // The player must be a ServerPlayer, or the cast throws ClassCastException.
        ServerPlayNetworking.send((ServerPlayer)toPlayer, new FabricPayload<>(message));
    }

    @Override
    public void sendToServer(Object message) {
        ClientPlayNetworking.send(new FabricPayload<>(message));
    }
    
    @Override
    public CustomPacketPayload createCustomPayload(Object packet) {
        return new FabricPayload<>(packet);
    }
    
    private record PacketInfo<T>(Direction direction,
            StreamCodec<? super RegistryFriendlyByteBuf, FabricPayload<T>> codec,
            CustomPacketPayload.Type<FabricPayload<T>> type,
            BiConsumer<FabricPayload<T>, MessageContext> handler) {
        
    }
    
    static class FabricS2CMessageContext implements MessageContext {
        
        private final ClientPlayNetworking.Context delegate;
        
        FabricS2CMessageContext(ClientPlayNetworking.Context delegate) {
            this.delegate = delegate;
        }

        @Override
        public void enqueueWork(Runnable runnable) {
            // Hands the work to the client thread through Minecraft.execute instead of running it
            // where the packet arrived.
            Minecraft client = delegate.client();
            client.execute(runnable);
        }

        @Override
        public void setPacketHandled(boolean isPacketHandled) {
            // Noop
        }

        @Override
        public Player getSender() {
            return delegate.player();
        }

        @Override
        public boolean isClientSide() {
            return MiscUtil.isClientSide(delegate.player());
        }
    }
    
    static class FabricC2SMessageContext implements MessageContext {
        
        private final ServerPlayNetworking.Context delegate;
        
        FabricC2SMessageContext(ServerPlayNetworking.Context delegate) {
            this.delegate = delegate;
        }

        @Override
        public void enqueueWork(Runnable runnable) {
            // Queues the work on the server that owns the sender's level.
            delegate.player().level().getServer().execute(runnable);
        }

        @Override
        public void setPacketHandled(boolean isPacketHandled) {
            // Noop
        }

        @Override
        public Player getSender() {
            return delegate.player();

        }

        @Override
        public boolean isClientSide() {
            return MiscUtil.isClientSide(delegate.player());
        }
    }
}
