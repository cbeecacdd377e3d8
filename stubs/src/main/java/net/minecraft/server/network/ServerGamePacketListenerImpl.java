// Stand-in for Minecraft's server side of a player's connection: records what is sent to the client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;


import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Object> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Only records the payload; nothing reaches a client.
     */
    public void send(CustomPacketPayload payload) {
        sent.add(payload);
    }

    /** Stand-in only: what was sent, in order. */
    public List<Object> getSent() {
        return sent;
    }
}
