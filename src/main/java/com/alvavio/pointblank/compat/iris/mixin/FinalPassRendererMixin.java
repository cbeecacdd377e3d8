/*
 * Rewrites the GLSL sources that FinalPassRenderer.createProgram passes to ProgramBuilder.begin so
 * that the final pass also samples the AUX texture. The patch applies only when three conditions
 * hold: the advanced integration config flag is on, IrisAuxIndexHolder holds an index, and the
 * fragment shader has a recognisable colour output. If any of these fails, the method returns
 * early and leaves the arguments untouched, and the log messages report this as a fall back to a
 * separate post-final-pass compositor. On success the method records that outcome in
 * IrisAuxIndexHolder.patchedFinalPass.
 */
package com.alvavio.pointblank.compat.iris.mixin;

import com.alvavio.pointblank.Config;
import com.alvavio.pointblank.compat.iris.GlslPatcher;
import com.alvavio.pointblank.compat.iris.IrisAuxIndexHolder;
import com.alvavio.pointblank.compat.iris.IrisShaderUtil;

import net.irisshaders.iris.pipeline.FinalPassRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Patches the shader pack's final pass to composite the PointBlank AUX texture before drawing to screen.
 */
@Mixin(FinalPassRenderer.class)
public class FinalPassRendererMixin {

    @Unique
    private static final Logger LOGGER = LogManager.getLogger("pointblank");

    @ModifyArgs(
            method = "createProgram",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/irisshaders/iris/gl/program/ProgramBuilder;begin(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lcom/google/common/collect/ImmutableSet;)Lnet/irisshaders/iris/gl/program/ProgramBuilder;"
            ),
            remap = false
    )
    private void onCreateProgram(Args args) {
        if (!Config.advancedIrisIntegrationEnabled) {
            LOGGER.info("FinalPassRendererMixin: Disabled by config");
            return;
        }
        // This is the AUX texture index that the fragment patch needs. Null means no index has
        // been recorded for this program build.
        Integer auxIndex = IrisAuxIndexHolder.value.get();
        LOGGER.info("FinalPassRendererMixin: auxIndex={}", auxIndex);
        if (auxIndex == null) {
            LOGGER.warn("FinalPassRendererMixin: auxIndex is NULL — falling back to post-final-pass compositor");
            return;
        }

        // Argument 1 is the vertex source and argument 3 is the fragment source, matching how each
        // is patched and written back below.
        String vsh = args.get(1);
        String fsh = args.get(3);

        // The same varying name goes to both patchers, so the vertex output and the fragment input
        // match when the program links.
        String auxVar = "auxPointblankTexCoord";

        // Checagem suporta iris_FragData0 e layout(location=0) out vec3
        boolean hasIrisFragData = GlslPatcher.containsIdentifier(fsh, "iris_FragData0");
        // A non-empty result means at least one vec3 layout output variable was found.
        boolean hasLayoutVec3 = !GlslPatcher.extractVec3LayoutVariables(fsh).isEmpty();

        if (!hasIrisFragData && !hasLayoutVec3) {
            LOGGER.warn("FinalPassRendererMixin: shader pack final pass has no recognisable output (iris_FragData0 / layout(location=0) out vec3) — falling back to post-final-pass compositor");
            return;
        }

        // Both sources are patched before either argument is replaced, and the flag below is set
        // only after both replacements are done.
        String patchedFsh = IrisShaderUtil.patchFinalPassFragmentShader(fsh, auxVar, auxIndex);
        String patchedVsh = IrisShaderUtil.patchFinalPassVertexShader(vsh, auxVar);
        args.set(1, patchedVsh);
        args.set(3, patchedFsh);
        // This static flag is only ever set to true in the code shown here; an early return leaves
        // it at whatever value it already had.
        IrisAuxIndexHolder.patchedFinalPass = true;
        LOGGER.info("FinalPassRendererMixin: Patched successfully for auxIndex={}", auxIndex);
    }
}
