package com.alvavio.pointblank.client;

import com.alvavio.pointblank.ClientBootstrapEventHandler;
import com.alvavio.pointblank.client.gui.SettingsScreen;
import com.alvavio.pointblank.event.TickEvent;

import net.minecraft.client.Minecraft;

/**
 * The mod's client-side game event handling. Registered on the common event bus at client setup.
 */
public class ClientEventHandler {
    private static final ClientEventHandler INSTANCE = new ClientEventHandler();

    public static ClientEventHandler getInstance() {
        return INSTANCE;
    }

    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.getPhase() == TickEvent.Phase.END) {
            openSettingsOnKey();
        }
    }

    /**
     * A click of the settings key opens the settings screen over the game.
     */
    private void openSettingsOnKey() {
        Minecraft minecraft = Minecraft.getInstance();
        if (ClientBootstrapEventHandler.settingsKey.consumeClick() && minecraft.screen == null) {
            minecraft.setScreen(new SettingsScreen());
        }
    }
}
