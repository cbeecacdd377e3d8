package com.alvavio.pointblank.client.controller;

/**
 * A gun's controller of one glow effect, found in the gun's state under "glowEffect" and the
 * effect's id: whether the glow shows now, and the frame of its animated texture.
 */
public interface GlowAnimationController {
    /**
     * Visibility only; the texture frame comes from getCurrentSpriteUV.
     */
    boolean isGlowing();

    /**
     * The frame's texture rectangle (min u, min v, max u, max v); null when the texture is not
     * animated.
     */
    float[] getCurrentSpriteUV(float partialTick);
}
