/*
 * Hands listeners the server instance, fixed at construction. Only its class tells it apart from
 * ServerStartedEvent.
 */
package com.alvavio.pointblank.event;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends CustomEvent {
    private final MinecraftServer server;

    public ServerAboutToStartEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
