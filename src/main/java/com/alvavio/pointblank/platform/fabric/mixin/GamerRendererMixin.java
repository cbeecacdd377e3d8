/*
 * Connects GameRenderer to the platform event bus. Each render call is bracketed by START and END
 * RenderTickEvents. In renderLevel, the camera angles are offered to ComputeCameraAngles listeners
 * and written back with a roll. The value getFov returns passes through ComputeFov listeners
 * before it reaches the caller.
 */
package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.TickEvent;
import com.alvavio.pointblank.event.ViewportEvent;
import com.alvavio.pointblank.platform.fabric.CameraExt;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
public class GamerRendererMixin {

	@Final
	@Shadow
	private Camera mainCamera;

	@Inject(method = "render", at = @At(value = "HEAD"))
	public void onRenderStart(DeltaTracker deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
		// START is posted at HEAD and END at every return, so listeners see each render call
		// bracketed.
		Platform.getInstance().getEventBus().postEvent(new TickEvent.RenderTickEvent(deltaTracker, TickEvent.Phase.START));
		
	}

	@Inject(method = "render", at = @At(value = "RETURN"))
	public void onRenderEnd(DeltaTracker deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
		// END is not posted when render exits by throwing, so a listener may see a START with no
		// matching END.
		Platform.getInstance().getEventBus().postEvent(new TickEvent.RenderTickEvent(deltaTracker, TickEvent.Phase.END));
	}

	/**
	 * Shift AFTER: runs once extractCamera has returned. The event starts from the camera's current
	 * angles with roll 0, and whatever listeners leave is written back through CameraExt.
	 */
	@Inject(method = "renderLevel", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/GameRenderer;extractCamera(F)V", shift = At.Shift.AFTER))
	public void onRenderLevelCameraSetup(DeltaTracker deltaTracker, CallbackInfo ci) {
		// Yaw and pitch are read after extractCamera has updated them for this frame. Roll is not
		// read from the camera and always starts at 0.
		ViewportEvent.ComputeCameraAngles cameraSetup = new ViewportEvent.ComputeCameraAngles(this.mainCamera.getYRot(), this.mainCamera.getXRot(), 0);
		Platform.getInstance().getEventBus().postEvent(cameraSetup);
		((CameraExt) this.mainCamera).pointblank_1_21_multi$setRotationExt(cameraSetup.getYaw(), cameraSetup.getPitch(), cameraSetup.getRoll());
	}

	@Inject(
			method = "getFov",
			at = @At(value = "RETURN"),
			cancellable = true)
	public void onGetFov(Camera activeRenderInfo, float partialTicks, boolean useFOVSetting, CallbackInfoReturnable<Float> cir) {

		ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov();
		// The event starts from the computed value and the useFOVSetting flag, so if no listener
		// changes it the field of view comes back unchanged apart from the cast to float.
		fovEvent.setFOV(cir.getReturnValue());
		fovEvent.setUseFovSetting(useFOVSetting);
		Platform.getInstance().getEventBus().postEvent(fovEvent);
		// cancellable = true is what allows setReturnValue at RETURN. The call is not cancelled;
		// only its result is replaced.
		cir.setReturnValue((float) fovEvent.getFOV());
	}
}
