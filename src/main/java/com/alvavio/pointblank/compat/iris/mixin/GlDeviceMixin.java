/*
 * Intercepts GlDevice.getOrCompilePipeline so that four PointBlank pipelines can be backed by
 * programs supplied by Iris's active world pipeline instead of normally compiled ones. The
 * override applies only outside Iris's shadow pass and only when that world pipeline implements
 * IrisAuxShaderProvider; in every other case, or when the supplied program is null, the original
 * method compiles as usual. Static flags record the first time each pipeline gets a non-null
 * program.
 */
package com.alvavio.pointblank.compat.iris.mixin;

import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.blaze3d.opengl.GlProgram;
import com.mojang.blaze3d.opengl.GlRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.alvavio.pointblank.client.render.PointBlankRenderPipelines;
import com.alvavio.pointblank.compat.iris.IrisAuxShaderProvider;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.irisshaders.iris.shadows.ShadowRenderingState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GlDevice.class)
public class GlDeviceMixin {

    @Unique private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Set once, the first time a non-null aux program is returned, and never reset.
     */
    @Unique private static boolean pointblank$loggedAux = false;
    @Unique private static boolean pointblank$loggedOverlay = false;
    @Unique private static boolean pointblank$loggedFirstPersonEffects = false;
    @Unique private static boolean pointblank$loggedFirstPersonMuzzleEffects = false;

    @Inject(method = "getOrCompilePipeline", at = @At("HEAD"), cancellable = true)
    private void pointblank$overridePipeline(RenderPipeline pipeline, CallbackInfoReturnable<GlRenderPipeline> cir) {
        GlProgram program = pointblank$resolveCustomProgram(pipeline);
        if (program != null) {
            // Setting a return value cancels the original method; a null program leaves normal
            // compilation to run.
            cir.setReturnValue(new GlRenderPipeline(pipeline, program));
        }
    }

    @Unique
    private static GlProgram pointblank$resolveCustomProgram(RenderPipeline pipeline) {
        // Identity checks against the static pipeline constants; every other pipeline goes
        // straight to the original method.
        if (pipeline != PointBlankRenderPipelines.PIP_AUX
            && pipeline != PointBlankRenderPipelines.SEE_THROUGH_OVERLAY
            && pipeline != PointBlankRenderPipelines.FIRST_PERSON_RETICLE_COMPAT
            && pipeline != PointBlankRenderPipelines.FIRST_PERSON_MUZZLE_FLASH_COMPAT) {
            return null;
        }
        // Inside the shadow pass these pipelines compile normally.
        if (ShadowRenderingState.areShadowsCurrentlyBeingRendered()) {
            return null;
        }
        // A null world pipeline fails the instanceof test and falls through to null.
        WorldRenderingPipeline worldPipeline = Iris.getPipelineManager().getPipelineNullable();
        if (worldPipeline instanceof IrisAuxShaderProvider provider) {
            GlProgram program;
            if (pipeline == PointBlankRenderPipelines.PIP_AUX) {
                program = provider.getPointblankAuxProgram();
                if (program != null && !pointblank$loggedAux) {
                    pointblank$loggedAux = true;
                }
            } else if (pipeline == PointBlankRenderPipelines.SEE_THROUGH_OVERLAY) {
                program = provider.getPointblankAuxPlainProgram();
                if (program != null && !pointblank$loggedOverlay) {
                    pointblank$loggedOverlay = true;
                }
            } else if (pipeline == PointBlankRenderPipelines.FIRST_PERSON_RETICLE_COMPAT) {
                program = provider.getPointblankFirstPersonEffectProgram();
                if (program != null && !pointblank$loggedFirstPersonEffects) {
                    pointblank$loggedFirstPersonEffects = true;
                }
            } else {
                // Only the muzzle-flash compat pipeline can reach this branch, given the guard
                // above.
                program = provider.getPointblankFirstPersonMuzzleEffectProgram();
                if (program != null && !pointblank$loggedFirstPersonMuzzleEffects) {
                    pointblank$loggedFirstPersonMuzzleEffects = true;
                }
            }
            if (program == null) {
                // Logged on every call that gets a null program, so it can repeat each frame the
                // pipeline is requested.
                LOGGER.warn("GlDeviceMixin: Custom Iris program is null for pipeline {}", pipeline.getLocation());
            }
            return program;
        }
        return null;
    }
}
