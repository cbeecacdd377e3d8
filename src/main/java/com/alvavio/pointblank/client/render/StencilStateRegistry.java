package com.alvavio.pointblank.client.render;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * The stencil state each render type draws with, looked up when it draws.
 */
public final class StencilStateRegistry {

    /**
     * Identity-based, so only the exact instance registered has a state, not an equal one.
     */
    private static final Map<RenderType, StencilState> STATES = new IdentityHashMap<>();

    private StencilStateRegistry() {
    }

    /**
     * Registering the same instance again replaces its state. Equal but distinct instances need
     * their own entries.
     */
    public static void register(RenderType renderType, StencilState state) {
        STATES.put(renderType, state);
    }

    /**
     * Null when the render type draws without stencil.
     */
    public static StencilState get(RenderType renderType) {
        return STATES.get(renderType);
    }
}
