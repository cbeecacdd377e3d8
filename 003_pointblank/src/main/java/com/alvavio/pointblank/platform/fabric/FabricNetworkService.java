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
import net.minecraft.class_1657;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class FabricNetworkService implements NetworkService {
    
    /**
     * A LinkedHashMap keeps registration in declaration order. Re-registering a class replaces its
     * info but keeps its original position.
     */
    private final LinkedHashMap<Class<?>, PacketInfo<?>> packetRegistrations = new LinkedHashMap<>();
    
    @Override
    public <M, B extends class_2540> void registerPacket(Class<M> packetClass,
            Direction direction,
            BiConsumer<M, class_9129> encoder,
            Function<class_9129, M> decoder, 
            BiConsumer<M, MessageContext> handler) {
        class_9139<class_9129, M> mCodec = class_9139.method_56438(encoder::accept, decoder::apply);
        // Adapts the message codec to the FabricPayload wrapper by unwrapping with getData and
        // rewrapping with the constructor.
        class_9139<? super class_9129, FabricPayload<M>> codec = class_9139.method_56434(mCodec, FabricPayload::getData, FabricPayload::new);
        // The payload id is "pointblank:" plus the lower-cased simple class name, so "FooPacket"
        // becomes "pointblank:foopacket". Classes with the same simple name in different packages
        // collide.
        class_8710.class_9154<FabricPayload<M>> type = new class_8710.class_9154<>(class_2960.method_60655("pointblank", packetClass.getSimpleName().toLowerCase(Locale.ROOT)));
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
    
    private <T> void registerClientPacketReceiver(PacketInfo<T> packetInfo) {
        if(packetInfo.direction == Direction.SERVER_TO_CLIENT) {
            ClientPlayNetworking.registerGlobalReceiver(packetInfo.type, (payload, context) -> {
                packetInfo.handler.accept(payload, new FabricS2CMessageContext(context));
            });
        }
    }

    @Override
    public void sendToClient(Object message, class_1657 toPlayer) {
        // toPlayer must be a server-side player, or the cast fails.
        ServerPlayNetworking.send((class_3222)toPlayer, new FabricPayload<>(message));
    }

    @Override
    public void sendToServer(Object message) {
        ClientPlayNetworking.send(new FabricPayload<>(message));
    }
    
    @Override
    public class_8710 createCustomPayload(Object packet) {
        return new FabricPayload<>(packet);
    }
    
    private record PacketInfo<T>(Direction direction,
            class_9139<? super class_9129, FabricPayload<T>> codec,
            class_8710.class_9154<FabricPayload<T>> type,
            BiConsumer<FabricPayload<T>, MessageContext> handler) {
        
    }
    
    static class FabricS2CMessageContext implements MessageContext {
        
        private final ClientPlayNetworking.Context delegate;
        
        FabricS2CMessageContext(ClientPlayNetworking.Context delegate) {
            this.delegate = delegate;
        }

        @Override
        public void enqueueWork(Runnable runnable) {
            class_310 client = delegate.client();
            // Hands the work to the client instance's executor instead of running it inline.
            client.execute(runnable);
        }

        @Override
        public void setPacketHandled(boolean isPacketHandled) {
            // Noop
        }

        @Override
        public class_1657 getSender() {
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
            // Hands the work to the server that owns the sender's world.
            delegate.player().method_51469().method_8503().execute(runnable);
        }

        @Override
        public void setPacketHandled(boolean isPacketHandled) {
            // Noop
        }

        @Override
        public class_1657 getSender() {
            return delegate.player();

        }

        @Override
        public boolean isClientSide() {
            return MiscUtil.isClientSide(delegate.player());
        }
    }
}
