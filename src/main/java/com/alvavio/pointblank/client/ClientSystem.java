package com.alvavio.pointblank.client;

import com.alvavio.pointblank.client.render.AuxLevelRenderer;

/**
 * The mod's client-side rendering systems.
 */
public class ClientSystem {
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
}
