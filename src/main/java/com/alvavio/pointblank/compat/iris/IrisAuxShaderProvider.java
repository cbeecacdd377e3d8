package com.alvavio.pointblank.compat.iris;

import com.mojang.blaze3d.opengl.GlProgram;

import net.irisshaders.iris.targets.RenderTargets;

/**
 * Duck interface through which Pointblank's auxiliary shader programs and the
 * shader pack's {@link RenderTargets} are obtained from Iris.
 */
public interface IrisAuxShaderProvider {

    GlProgram getPointblankAuxProgram();

    GlProgram getPointblankAuxPlainProgram();

    GlProgram getPointblankMaskProgram();

    GlProgram getPointblankFirstPersonEffectProgram();

    GlProgram getPointblankFirstPersonMuzzleEffectProgram();

    /**
     * Render targets of the active shader pack. IrisAuxBufferState.install takes its aux color
     * slot and depth texture from this type.
     */
    RenderTargets getPointblankRenderTargets();
}
