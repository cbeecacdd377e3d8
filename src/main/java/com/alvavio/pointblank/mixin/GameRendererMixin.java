package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.client.ClientEventHandler;
import com.alvavio.pointblank.client.ClientSystem;
import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.client.render.AuxLevelRenderer;
import com.alvavio.pointblank.client.render.RenderUtil;
import com.alvavio.pointblank.event.RenderLevelEvent;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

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
 * The pointblank$ prefix on the added members keeps them from clashing with fields of GameRenderer.
 */
@Mixin(value = GameRenderer.class)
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
    private float getFov(Camera camera, float partialTick, boolean useFovSetting) {throw new IllegalStateException("Mixin shadow");}

    @Shadow
    public Matrix4f getProjectionMatrix(float fov) {throw new IllegalStateException("Mixin shadow");}

    @Shadow private Camera mainCamera;

    /**
     * Holds the useFovSetting argument of the latest getFov call.
     */
    @Unique
    private boolean pointblank$isRenderingWorld = true;

    /**
     * Runs just before renderLevel is invoked inside render, so preRender happens before that
     * call uses the gun state.
     */
    @Inject(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/GameRenderer;renderLevel(Lnet/minecraft/client/DeltaTracker;)V")
    )
    public void render(DeltaTracker deltaTracker, boolean advanceGameTime, CallbackInfo callbackInfo) {
        Minecraft mc = Minecraft.getInstance();
        // Returns early when this option check is false, so no pre-render work is done for the
        // frame.
        if(!mc.options.getCameraType().isFirstPerson()) {
            return;
        }
        GunClientState state = GunClientState.getMainHeldState();
        // With no main-hand gun state there is nothing to prepare.
        if(state != null) {
            ClientSystem.getInstance().preRender(state, deltaTracker);
        }
    }

    /**
     * Runs once renderLevel has returned inside render, before the GUI is drawn.
     */
    @Inject(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/GameRenderer;renderLevel(Lnet/minecraft/client/DeltaTracker;)V",
                    shift = At.Shift.AFTER)
    )
    private void afterRenderLevel(DeltaTracker deltaTracker, boolean advanceGameTime, CallbackInfo callbackInfo) {
        Platform.getInstance().getEventBus().postEvent(new RenderLevelEvent.Post());
    }

    // Replace FOV for the main game rendering only (not for item in hand rendering)
    @ModifyArg(
            method = "renderLevel",
            at = @At(
                value = "INVOKE",
                target = "Lnet/minecraft/client/renderer/GameRenderer;getProjectionMatrix(F)Lorg/joml/Matrix4f;",
                ordinal = 0 // Only target the first call
            ),
            index = 0
        )
        private float modifyFov(float fov) {
            // Outside PiP rendering the incoming FOV passes through unchanged. Later getProjectionMatrix
            // calls keep their own value.
            AuxLevelRenderer auxRenderer = ClientSystem.getInstance().getAuxLevelRenderer();
            if(auxRenderer.isRenderingPip()) {
                fov = (float) auxRenderer.getFov();
            }
            return fov;
        }

    @ModifyArg(
            method = "renderLevel",
            at = @At(
                value = "INVOKE",
                target = "Lnet/minecraft/client/renderer/GameRenderer;getProjectionMatrixForCulling(F)Lorg/joml/Matrix4f;",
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

    @Inject(method = "getFov", at = @At("HEAD"))
    private void onGetFovHead(Camera camera, float partialTicks, boolean useFovSetting,
                            CallbackInfoReturnable<Float> cir) {
        // HEAD runs before the original body, so the flag is stored before any value is returned.
        pointblank$isRenderingWorld = useFovSetting;
    }

    // Override the held item FOV for zoom (non-PiP style FOV override)
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void onGetFovReturn(Camera camera, float partialTicks, boolean useFovSetting,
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
        method = "renderItemInHand",
        at = @At("HEAD")
    )
    private void onRenderItemInHand(float partialTick,
                                      boolean sleeping,
                                      Matrix4f projectionMatrix,
                                      CallbackInfo ci) {

        // This calls getFov again, so both FOV injectors above also fire. The FOV may
        // therefore come back as the gun FOV. The projection is stored before the original method
        // runs.
        float handFov = this.getFov(this.mainCamera, partialTick, false);
        Matrix4f handProjectionMatrix = getProjectionMatrix(handFov);
        RenderUtil.setProjectionMatrix(handProjectionMatrix);
    }

}
