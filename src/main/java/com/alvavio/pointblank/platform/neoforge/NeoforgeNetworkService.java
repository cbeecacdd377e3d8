/*
 * Adapts the mod's NetworkService to NeoForge custom payloads. For each message class,
 * registerPacket builds a stream codec that wraps the class's encoder and decoder around a
 * NeoforgePayload, a payload type named after the lowercased simple class name, and a handler that
 * unwraps the message and passes a context adapter. These are stored until registerAll, called
 * with NeoForge's registration event, registers them under protocol version "1". Sending wraps the
 * message in a NeoforgePayload, whose type id matches the registered one when the message's
 * runtime class is the registered class.
 */
package com.alvavio.pointblank.platform.neoforge;

import com.alvavio.pointblank.NetworkService;
import com.alvavio.pointblank.util.MiscUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class NeoforgeNetworkService implements NetworkService {

    /**
     * Keeps registration order; registering a class again replaces its info but keeps its first
     * position.
     */
    private final LinkedHashMap<Class<?>, PacketInfo<?>> packetRegistrations;

    public NeoforgeNetworkService() {
        this.packetRegistrations = new LinkedHashMap<>();
    }

    @Override
    public <M, B extends FriendlyByteBuf> void registerPacket(Class<M> packetClass,
        NetworkService.Direction direction,
        BiConsumer<M, RegistryFriendlyByteBuf> encoder,
        Function<RegistryFriendlyByteBuf, M> decoder,
        BiConsumer<M, MessageContext> handler) {

        // The encoder writes a message into the buffer and the decoder reads one back.
        StreamCodec<RegistryFriendlyByteBuf, M> mCodec = StreamCodec.ofMember(encoder::accept, decoder::apply);
        // Encoding unwraps the payload with getData, and decoding wraps the decoded message with
        // the NeoforgePayload constructor.
        StreamCodec<? super RegistryFriendlyByteBuf, NeoforgePayload<M>> codec = StreamCodec.composite(mCodec, NeoforgePayload::getData, NeoforgePayload::new
        );
        // A class named FireRequestPacket gets id pointblank:firerequestpacket, so two classes
        // with the same simple name would share an id.
        CustomPacketPayload.Type<NeoforgePayload<M>> type = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("pointblank", packetClass.getSimpleName().toLowerCase(Locale.ROOT)));
        IPayloadHandler<NeoforgePayload<M>> payloadHandler = (p, ctx) -> {
            handler.accept(p.getData(), new NeoforgeMessageContext(ctx));
        };

        packetRegistrations.put(packetClass, new PacketInfo<M>(direction, codec, type, payloadHandler));

    }

    public void registerAll(RegisterPayloadHandlersEvent event) {
        // Every packet is registered under version "1".
        PayloadRegistrar registrar = event.registrar("1");
        for(Map.Entry<Class<?>, PacketInfo<?>> entry : packetRegistrations.entrySet()) {
            PacketInfo<?> packetInfo = entry.getValue();
            registerPacket(registrar, packetInfo);
        }
    }

    private <T> void registerPacket(PayloadRegistrar registrar, PacketInfo<T> packetInfo) {
        // A direction that is neither of these two values registers nothing.
        if(packetInfo.direction == Direction.CLIENT_TO_SERVER) {
            registrar.playToServer(
                packetInfo.type,
                packetInfo.codec,
                packetInfo.handler
            );
        } else if(packetInfo.direction == Direction.SERVER_TO_CLIENT) {
            registrar.playToClient(
                packetInfo.type,
                packetInfo.codec,
                packetInfo.handler
            );
        }
    }


    static class NeoforgeMessageContext implements MessageContext {

        private IPayloadContext delegate;

        NeoforgeMessageContext(IPayloadContext delegate) {
            this.delegate = delegate;

        }

        @Override
        public void enqueueWork(Runnable runnable) {
            delegate.enqueueWork(runnable);
        }

        @Override
        public void setPacketHandled(boolean isPacketHandled) {
        }

        @Override
        public Player getSender() {
            // Returns the player taken from NeoForge's payload context.
            return delegate.player();
        }

        @Override
        public boolean isClientSide() {
            // Client or server side is decided from the context's player through MiscUtil.
            return MiscUtil.isClientSide(delegate.player());
        }
        
    }


    @Override
    public void sendToClient(Object message, Player toPlayer) {
        // The cast requires a ServerPlayer and fails with ClassCastException for any other Player.
        PacketDistributor.sendToPlayer((ServerPlayer)toPlayer, 
            new NeoforgePayload<>(message));
    }

    @Override
    public void sendToServer(Object message) {
        // Goes through the client's current connection, so this only works on the client while it
        // is connected.
        Minecraft.getInstance().getConnection().send(new NeoforgePayload<>(message));
    }

    @Override
    public CustomPacketPayload createCustomPayload(Object packet) {
        // Only wraps the message without sending it, for callers that send the payload themselves.
        return new NeoforgePayload<>(packet);
    }

    /**
     * Holds one message class's direction, codec, type and handler between registerPacket and
     * registerAll.
     */
    private static record PacketInfo<T>(Direction direction, 
        StreamCodec<? super RegistryFriendlyByteBuf, NeoforgePayload<T>> codec, 
        CustomPacketPayload.Type<NeoforgePayload<T>> type,
        IPayloadHandler<NeoforgePayload<T>> handler) {

    }

}
