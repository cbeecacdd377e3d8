package com.alvavio.pointblank.client.uv;

/**
 * The frames of an animated texture laid out on one sprite sheet.
 */
public interface SpriteUVProvider {
    /**
     * The texture rectangle (min u, min v, max u, max v) of the frame at the progress, from 0 to 1,
     * through the animation.
     */
    float[] getSpriteUV(float progress);
}
