package com.alvavio.pointblank.client.render;

/**
 * Added to render targets: gives a target built without a stencil buffer one.
 */
public interface RenderTargetExt {

    /**
     * Whether this target already has a stencil buffer.
     */
    boolean isPointblankStencilEnabled();

    /**
     * Rebuilds the target's buffers with a depth-stencil texture; does nothing if it has stencil.
     */
    void enablePointblankStencil();
}
