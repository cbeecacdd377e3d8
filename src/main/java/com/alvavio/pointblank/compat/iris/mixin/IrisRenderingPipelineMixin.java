package com.alvavio.pointblank.compat.iris.mixin;

import com.alvavio.pointblank.compat.iris.IrisAuxBufferState;
import com.alvavio.pointblank.compat.iris.IrisAuxIndexHolder;
import com.alvavio.pointblank.compat.iris.IrisAuxShaderProvider;
import com.mojang.blaze3d.opengl.GlProgram;

import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.pipeline.programs.ShaderKey;
import net.irisshaders.iris.pipeline.programs.ShaderMap;
import net.irisshaders.iris.targets.RenderTargets;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes the pipeline Iris builds from a shader pack hand out the programs the mod's compat
 * pipelines draw with: the pack's own program for the same kind of geometry, so those draws get
 * the pack's uniforms and output layout.
 */
@Mixin(value = IrisRenderingPipeline.class, remap = false)
public abstract class IrisRenderingPipelineMixin implements IrisAuxShaderProvider {

    /**
     * Shadows of the pipeline's private final fields, read by the getters below.
     */
    @Shadow @Final private RenderTargets renderTargets;
    @Shadow @Final private ShaderMap shaderMap;

    @Override
    public GlProgram getPointblankAuxProgram() {
        // GlDeviceMixin uses this for PIP_AUX. TEXTURED backs SEE_THROUGH_OVERLAY,
        // HAND_TRANSLUCENT backs the reticle and ENTITIES_EYES backs the muzzle flash.
        return shaderMap.getShader(ShaderKey.TEXTURED_COLOR);
    }

    @Override
    public GlProgram getPointblankAuxPlainProgram() {
        return shaderMap.getShader(ShaderKey.TEXTURED);
    }

    @Override
    public GlProgram getPointblankMaskProgram() {
        return shaderMap.getShader(ShaderKey.ENTITIES_CUTOUT);
    }

    @Override
    public GlProgram getPointblankFirstPersonEffectProgram() {
        return shaderMap.getShader(ShaderKey.HAND_TRANSLUCENT);
    }

    @Override
    public GlProgram getPointblankFirstPersonMuzzleEffectProgram() {
        return shaderMap.getShader(ShaderKey.ENTITIES_EYES);
    }

    @Override
    public RenderTargets getPointblankRenderTargets() {
        return renderTargets;
    }

    /**
     * The aux buffer is attached to this pipeline's targets, and the next pipeline's final pass
     * sets its own patch flag.
     */
    @Inject(method = "destroy", at = @At("HEAD"))
    private void pointblank$releaseAuxBuffer(CallbackInfo ci) {
        // At HEAD, so the aux buffer is released before any of destroy's own teardown runs.
        IrisAuxBufferState.uninstall();
        // Reset so that a later pipeline whose final pass skips the patch is not taken as patched.
        IrisAuxIndexHolder.patchedFinalPass = false;
    }
}
