/*
 * Hands listeners the server instance, fixed at construction. Only its class sets it apart from
 * ServerAboutToStartEvent.
 */
package com.alvavio.pointblank.event;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends CustomEvent {
    private final MinecraftServer server;

    public ServerStartedEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
