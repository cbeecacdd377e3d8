/*
 * Sets up the client once the loader posts its bootstrap events. Client setup hooks the client
 * game listeners onto the common event bus, adds the player animation layer only when that mod is
 * loaded, and prepares the render pipelines. Key-mapping registration then creates the settings
 * key, which ClientEventHandler checks at the end of each client tick.
 */
package com.alvavio.pointblank;

import com.alvavio.pointblank.client.ClientEventHandler;
import com.alvavio.pointblank.client.render.PointBlankRenderPipelines;
import com.alvavio.pointblank.compat.iris.IrisCompat;
import com.alvavio.pointblank.compat.playeranimator.PlayerAnimatorCompat;
import com.alvavio.pointblank.event.ClientSetupEvent;
import com.alvavio.pointblank.event.RegisterKeyMappingsEvent;
import com.alvavio.pointblank.input.KeyModifierType;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

/**
 * Handles the client bootstrap events that each loader's start posts.
 */
public class ClientBootstrapEventHandler {
    /**
     * Opens the mod's settings screen in game.
     */
    public static KeyMapping settingsKey;

    public void onClientSetup(ClientSetupEvent event) {
        // Client ticks, attack and use clicks reach the client handler only from here on.
        Platform.getInstance().getEventBus().register(ClientEventHandler.getInstance());
        // Without Iris it has no listener.
        Platform.getInstance().getEventBus().register(IrisCompat.getInstance());
        // A null answer means the mod is not loaded, so its classes are left untouched.
        if (CommonLoader.getInstance().getModInfo("playeranimator") != null) {
            PlayerAnimatorCompat.registerAnimationLayer();
        }
        PointBlankRenderPipelines.init();
    }

    public void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // O with no modifier. The field stays null until this event runs, and openSettingsOnKey
        // reads it each tick.
        settingsKey = Platform.getInstance().createKeyMappingWithModifier(
                "key.pointblank.settings", InputConstants.KEY_O, "key.categories.pointblank", KeyModifierType.NONE);
        event.register(settingsKey);
    }
}
