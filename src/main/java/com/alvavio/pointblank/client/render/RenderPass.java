package com.alvavio.pointblank.client.render;

/**
 * The pass a gun is being drawn in, carried through GeckoLib by a data ticket. The passes are
 * added by the renderer that draws them.
 */
public enum RenderPass {
    /**
     * The gun's own model.
     */
    MAIN_ITEM,
    /**
     * The models of the attachments on the gun.
     */
    ATTACHMENTS,
    /**
     * Full-bright parts drawn over the model.
     */
    GLOW,
    /**
     * The scope's picture-in-picture fallback drawn through the stencil.
     */
    SEE_THROUGH
}
