package com.alvavio.pointblank.client;

import com.alvavio.pointblank.Config;
import com.alvavio.pointblank.client.render.AuxLevelRenderer;

import net.minecraft.client.DeltaTracker;

/**
 * The mod's client-side rendering systems.
 */
public class ClientSystem {
    /**
     * Created when the class loads; every caller shares this one instance and so one scope
     * renderer.
     */
    private static final ClientSystem INSTANCE = new ClientSystem();

    private final AuxLevelRenderer auxLevelRenderer = new AuxLevelRenderer();

    public static ClientSystem getInstance() {
        return INSTANCE;
    }

    /**
     * Renders the picture-in-picture scope view.
     */
    public AuxLevelRenderer getAuxLevelRenderer() {
        return auxLevelRenderer;
    }

    /**
     * Runs in first person before the level renders, with the state of the main-held gun. While
     * that gun is aimed and scopes show the picture-in-picture view, the view's target is brought
     * to the window's size.
     */
    public void preRender(GunClientState state, DeltaTracker deltaTracker) {
        // Outside this case the scope's target is not resized here and keeps whatever size it had.
        if (state.isAiming() && isPipEnabled()) {
            auxLevelRenderer.fitRenderTargetToWindow();
        }
    }

    /**
     * True when scopes show the picture-in-picture view: it is turned on and no loaded mod forces
     * it off.
     */
    public static boolean isPipEnabled() {
        return Config.pipScopesEnabled && !Config.pipFallbackModDetected;
    }
}
