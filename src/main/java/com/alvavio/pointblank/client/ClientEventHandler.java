package com.alvavio.pointblank.client;

import com.alvavio.pointblank.event.TickEvent;

/**
 * The mod's client-side game event handling. Registered on the common event bus at client setup.
 */
public class ClientEventHandler {
    private static final ClientEventHandler INSTANCE = new ClientEventHandler();

    public static ClientEventHandler getInstance() {
        return INSTANCE;
    }

    public void onClientTick(TickEvent.ClientTickEvent event) {
    }
}
