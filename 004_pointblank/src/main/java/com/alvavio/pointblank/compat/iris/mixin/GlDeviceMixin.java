/*
 * Lets four PointBlank render pipelines use shader programs supplied by the active Iris world
 * pipeline, in place of the ones GlDevice would compile itself. The injection at the head of
 * getOrCompilePipeline asks the resolver for a program. A non-null result cancels the original
 * method, which then returns a new GlRenderPipeline wrapping that program. A null result lets the
 * normal lookup and compile path run. The resolver declines during the shadow pass and whenever
 * the current world pipeline is not an IrisAuxShaderProvider.
 */
package com.alvavio.pointblank.compat.iris.mixin;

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

@Mixin(targets = "com.mojang.blaze3d.opengl.GlDevice")
public class GlDeviceMixin {

    @Unique
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    @Unique private static boolean pointblank$loggedAux = false;
    @Unique private static boolean pointblank$loggedOverlay = false;
    @Unique private static boolean pointblank$loggedFirstPersonEffects = false;
    @Unique private static boolean pointblank$loggedFirstPersonMuzzleEffects = false;

    @Inject(method = "getOrCompilePipeline", at = @At("HEAD"), cancellable = true)
    private void pointblank$overridePipeline(RenderPipeline renderPipeline, CallbackInfoReturnable<GlRenderPipeline> cir) {
        GlProgram program = pointblank$resolveCustomProgram(renderPipeline);
        if (program != null) {
            // Setting the return value on this cancellable HEAD injection skips the original
            // method body, so a fresh wrapper is built on each call for these pipelines.
            cir.setReturnValue(new GlRenderPipeline(renderPipeline, program));
        }
    }

    @Unique
    private static GlProgram pointblank$resolveCustomProgram(RenderPipeline pipeline) {
        // Uses reference comparison against the four PointBlank constants, so every other pipeline
        // returns null here and keeps its normal handling.
        if (pipeline != PointBlankRenderPipelines.PIP_AUX &&
                pipeline != PointBlankRenderPipelines.SEE_THROUGH_OVERLAY &&
                pipeline != PointBlankRenderPipelines.FIRST_PERSON_RETICLE_COMPAT &&
                pipeline != PointBlankRenderPipelines.FIRST_PERSON_MUZZLE_FLASH_COMPAT) {
            return null;
        }

        // While Iris renders shadows no substitution happens, so these pipelines take the normal
        // compile path for the shadow pass.
        if (ShadowRenderingState.areShadowsCurrentlyBeingRendered()) {
            return null;
        }

        // A null world pipeline fails the instanceof test just as a non-provider pipeline does,
        // and both cases reach the final return null.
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
                // Only FIRST_PERSON_MUZZLE_FLASH_COMPAT can reach this branch, because the guard
                // at the top already returned for any pipeline outside the four.
                program = provider.getPointblankFirstPersonMuzzleEffectProgram();
                if (program != null && !pointblank$loggedFirstPersonMuzzleEffects) {
                    pointblank$loggedFirstPersonMuzzleEffects = true;
                }
            }
            // The provider returned no program, so null is passed back and getOrCompilePipeline
            // falls back to normal compilation; this warning repeats on every such call.
            if (program == null) {
                LOGGER.warn("GlDeviceMixin: Custom Iris program is null for pipeline {}", pipeline.getLocation());
            }
            return program;
        }
        return null;
    }
}
