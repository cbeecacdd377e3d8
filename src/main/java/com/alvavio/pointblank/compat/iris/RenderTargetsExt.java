package com.alvavio.pointblank.compat.iris;

/**
 * Added to Iris's render targets.
 */
public interface RenderTargetsExt {

    /**
     * Asks Iris to clear all its targets, not only those it clears each frame.
     */
    void setPointblankRenderFullClearRequired(boolean fullClearRequired);
}
