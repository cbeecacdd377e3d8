package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.client.ClientEventHandler;
import com.alvavio.pointblank.client.ClientSystem;
import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.client.render.AuxLevelRenderer;
import com.alvavio.pointblank.client.render.RenderUtil;

import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The pointblank$ prefix on the added members keeps them from clashing with fields of class_757.
 */
@Mixin(value = class_757.class)
public class GameRendererMixin {
    @Unique
    private final static Logger LOGGER = LogManager.getLogger("pointblank");

    /**
     * Read once when the class loads. Any value other than "true" (case-insensitive) leaves FOV
     * logging off.
     */
    @Unique
    private static final boolean DEBUG_FOV = Boolean.parseBoolean(System.getProperty("pointblank.debug.fov", "false"));
    /**
     * Static and unsynchronized. It only numbers debug log lines, and it advances only while
     * DEBUG_FOV is on.
     */
    @Unique
    private static long pointblank$fovDebugCallCounter = 0;

    @Shadow
    private float method_3196(class_4184 camera, float partialTick, boolean useFovSetting) {throw new IllegalStateException("Mixin shadow");}

    @Shadow
    public Matrix4f method_22973(float fov) {throw new IllegalStateException("Mixin shadow");}

    @Shadow private class_4184 field_18765;

    /**
     * Holds the useFovSetting argument of the latest method_3196 call.
     */
    @Unique
    private boolean pointblank$isRenderingWorld = true;

    /**
     * Runs just before method_3188 is invoked inside method_3192, so preRender happens before that
     * call uses the gun state.
     */
    @Inject(
            method = "method_3192",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_757;method_3188(Lnet/minecraft/class_9779;)V")
    )
    public void render(class_9779 deltaTracker, boolean p_109096_, CallbackInfo callbackInfo) {
        class_310 mc = class_310.method_1551();
        // Returns early when this option check is false, so no pre-render work is done for the
        // frame.
        if(!mc.field_1690.method_31044().method_31034()) {
            return;
        }
        GunClientState state = GunClientState.getMainHeldState();
        // With no main-hand gun state there is nothing to prepare.
        if(state != null) {
            ClientSystem.getInstance().preRender(state, deltaTracker);
        }
    }

    // Replace FOV for the main game rendering only (not for item in hand rendering)
    @ModifyArg(
            method = "method_3188",
            at = @At(
                value = "INVOKE",
                target = "Lnet/minecraft/class_757;method_22973(F)Lorg/joml/Matrix4f;",
                ordinal = 0 // Only target the first call
            ),
            index = 0
        )
        private float modifyFov(float fov) {
            // Outside PiP rendering the incoming FOV passes through unchanged. Later method_22973
            // calls keep their own value.
            AuxLevelRenderer auxRenderer = ClientSystem.getInstance().getAuxLevelRenderer();
            if(auxRenderer.isRenderingPip()) {
                fov = (float) auxRenderer.getFov();
            }
            return fov;
        }

    @ModifyArg(
            method = "method_3188",
            at = @At(
                value = "INVOKE",
                target = "Lnet/minecraft/class_757;method_74751(F)Lorg/joml/Matrix4f;",
                ordinal = 0 // Only target the first call
            ),
            index = 0
        )
        private float modifyCullFrustrumFov(float fov) {
            // The PiP pass can cull with a different FOV from the one it projects with.
            AuxLevelRenderer auxRenderer = ClientSystem.getInstance().getAuxLevelRenderer();
            if(auxRenderer.isRenderingPip()) {
                fov = (float) auxRenderer.getCullFrustrumFov();
            }
            return fov;
        }

    @Inject(method = "method_3196", at = @At("HEAD"))
    private void onGetFovHead(class_4184 camera, float partialTicks, boolean useFovSetting,
                            CallbackInfoReturnable<Float> cir) {
        // HEAD runs before the original body, so the flag is stored before any value is returned.
        pointblank$isRenderingWorld = useFovSetting;
    }

    // Override the held item FOV for zoom (non-PiP style FOV override)
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void onGetFovReturn(class_4184 camera, float partialTicks, boolean useFovSetting,
                                CallbackInfoReturnable<Float> cir) {
        // Only calls with useFovSetting false are overridden. A gunFov of zero or less keeps the
        // returned value.
        float originalFov = cir.getReturnValue();
        if (!useFovSetting) {
            if (ClientEventHandler.isPipFallbackZoomActive()) {
                double gunFov = ClientEventHandler.getGunFov();
                if (gunFov > 0) {
                    if (DEBUG_FOV) {
                        LOGGER.info("[fov-debug][mixin] call={} useFovSetting={} partialTicks={} returnedFov={} overriddenGunFov={} fallbackZoomActive={}",
                            ++pointblank$fovDebugCallCounter,
                            useFovSetting,
                            partialTicks,
                            originalFov,
                            gunFov,
                            ClientEventHandler.isPipFallbackZoomActive());
                    }
                    cir.setReturnValue((float) gunFov);
                }
            }
        }
    }

    // Set up the hand projection matrix before rendering item
    @Inject(
        method = "method_3172",
        at = @At("HEAD")
    )
    private void onRenderItemInHand(float partialTick,
                                      boolean sleeping,
                                      Matrix4f projectionMatrix,
                                      CallbackInfo ci) {

        // This calls method_3196 again, so both FOV injectors above also fire. The FOV may
        // therefore come back as the gun FOV. The projection is stored before the original method
        // runs.
        float handFov = this.method_3196(this.field_18765, partialTick, false);
        Matrix4f handProjectionMatrix = method_22973(handFov);
        RenderUtil.setProjectionMatrix(handProjectionMatrix);
    }

}
