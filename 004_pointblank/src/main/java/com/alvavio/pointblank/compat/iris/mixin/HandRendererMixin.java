/*
 * Changes how Iris's HandRenderer sets up first-person hands while shaders are active. One
 * injection swaps the FOV argument that setupGlState passes to Projection.setupPerspective, and
 * the other wraps its bobView call so that the call can be skipped. Both read client state at the
 * moment setupGlState runs and keep no state of their own.
 */
package com.alvavio.pointblank.compat.iris.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.alvavio.pointblank.client.ClientEventHandler;
import com.alvavio.pointblank.item.GunItem;

import net.irisshaders.iris.mixin.GameRendererAccessor;
import net.irisshaders.iris.pathways.HandRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = HandRenderer.class, remap = false)
public class HandRendererMixin {

    /**
     * Use the gun FOV for shader-rendered hands while the PiP fallback zoom is active.
     */
    @ModifyArg(
            method = "setupGlState",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/Projection;setupPerspective(FFFFF)V"),
            index = 2
    )
    private float pointblank$useFallbackGunFovForShaderHands(float hudFov) {
        // Index 2 is the third float argument of setupPerspective(FFFFF), the one this method
        // treats as the hand FOV. When fallback zoom is inactive, that argument passes through
        // unchanged.
        if (!ClientEventHandler.isPipFallbackZoomActive()) {
            return hudFov;
        }

        double gunFov = ClientEventHandler.getGunFov();
        // A gun FOV of 0.0 keeps hudFov, while 55.0 yields 55.0f, so the projection never receives
        // a non-positive angle from this path.
        return gunFov > 0.0d ? (float) gunFov : hudFov;
    }

    /**
     * Skips Iris's view bobbing for first-person hands while a gun is held.
     */
    @WrapOperation(
            method = "setupGlState",
            at = @At(value = "INVOKE", target = "Lnet/irisshaders/iris/mixin/GameRendererAccessor;invokeBobView(Lnet/minecraft/client/renderer/state/level/CameraRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;)V"),
            remap = false
    )
    private void pointblank$suppressIrisShaderHandBob(
            GameRendererAccessor instance,
            CameraRenderState cameraState,
            PoseStack poseStack,
            Operation<Void> original) {
        // Returning without calling original leaves the pose stack without the bob transform for
        // this hand pass.
        if (pointblank$shouldSuppressIrisHandBob()) {
            return;
        }

        original.call(instance, cameraState, poseStack);
    }

    @Unique
    private static boolean pointblank$shouldSuppressIrisHandBob() {
        Minecraft minecraft = Minecraft.getInstance();
        // A missing player or a non-first-person camera means no suppression, and the null check
        // also guards the player dereferences below.
        if (minecraft.player == null || !minecraft.options.getCameraType().isFirstPerson()) {
            return false;
        }

        // Either hand counts, so a gun held only in the offhand also suppresses bobbing.
        return pointblank$isGunStack(minecraft.player.getMainHandItem())
                || pointblank$isGunStack(minecraft.player.getOffhandItem());
    }

    @Unique
    private static boolean pointblank$isGunStack(ItemStack itemStack) {
        return itemStack.getItem() instanceof GunItem;
    }
}
