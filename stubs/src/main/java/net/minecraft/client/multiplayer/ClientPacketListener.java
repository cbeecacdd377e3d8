// Stand-in for Minecraft's client connection: records what is sent to the server.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;


import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketListener {
    private final List<Object> sent = new ArrayList<>();

    public void send(CustomPacketPayload payload) {
        sent.add(payload);
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** Stand-in only: what was sent, in order. */
    public List<Object> getSent() {
        return sent;
    }
}
