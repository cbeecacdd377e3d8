package com.alvavio.pointblank.client.render;

import net.minecraft.resources.Identifier;

/**
 * Selects a render type: its texture and, when stencil is enabled, the GL stencil function, the
 * depth-pass operation and the reference value. Equal by value, so it serves as a cache key.
 */
public record RenderTypeKey(Identifier texture, boolean isStencilEnabled, int stencilFunc, int stencilOp,
        int stencilValue) {
}
