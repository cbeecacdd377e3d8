/*
 * Exposes getters for five shader programs, named for aux, mask and first-person effect rendering,
 * plus the Iris RenderTargets, so callers can reach them through one interface.
 */
package com.alvavio.pointblank.compat.iris;

import net.irisshaders.iris.targets.RenderTargets;
import net.minecraft.class_5944;

public interface IrisAuxShaderProvider {

    class_5944 getPointblankAuxProgram();

    class_5944 getPointblankAuxPlainProgram();

    class_5944 getPointblankMaskProgram();

    class_5944 getPointblankFirstPersonEffectProgram();

    class_5944 getPointblankFirstPersonMuzzleEffectProgram();

    RenderTargets getPointblankRenderTargets();
}
