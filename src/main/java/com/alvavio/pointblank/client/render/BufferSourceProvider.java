package com.alvavio.pointblank.client.render;

import com.alvavio.pointblank.compat.iris.IrisCompat;

import net.minecraft.client.renderer.MultiBufferSource;

/**
 * Provides buffer sources for rendering.
 * This abstraction allows rendering to either the default buffer source
 * or an Iris-aware one when a shader pack is enabled.
 */
public interface BufferSourceProvider {

    /**
     * Returns the buffer source to use for rendering.
     *
     * @return A MultiBufferSource
     */
    MultiBufferSource getBufferSource();

    /**
     * Gets the appropriate provider instance based on Iris state.
     *
     * @return The Iris provider if a shader pack is enabled and one is available, otherwise the default provider
     */
    static BufferSourceProvider getInstance() {
        IrisCompat iris = IrisCompat.getInstance();
        // This is checked on every call with nothing cached, so switching a shader pack takes
        // effect on the next call.
        if (iris.isShaderPackEnabled()) {
            BufferSourceProvider irisProvider = iris.getBufferSourceProvider();
            // If a shader pack is on but there is no Iris provider, the default is returned rather
            // than null.
            if (irisProvider != null) {
                return irisProvider;
            }
        }
        return DefaultBufferSourceProvider.getInstance();
    }
}
