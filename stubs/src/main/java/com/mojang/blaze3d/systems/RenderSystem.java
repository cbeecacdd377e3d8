// Stand-in for Blaze3D's render system: the shared sampler cache and the model-view matrix stack.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);

    private RenderSystem() {
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /** The top of the model-view stack. */
    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW_STACK;
    }
}
