package com.alvavio.pointblank.client.render;

/**
 * The pass a gun is being drawn in, carried through GeckoLib by a data ticket. The passes are
 * added by the renderer that draws them.
 */
public enum RenderPass {
}
