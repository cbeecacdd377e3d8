package com.alvavio.pointblank.client.effect;

/**
 * A visual effect the mod draws; its render type is picked by its blend mode.
 */
public interface Effect {

    /**
     * How an effect's colour is combined with what is behind it.
     */
    enum BlendMode {
        /** Alpha blending. */
        NORMAL,
        /** Colour is added, so the effect brightens what is behind it. */
        ADDITIVE
    }
}
