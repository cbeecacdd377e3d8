package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.TickEvent;
import com.alvavio.pointblank.event.ViewportEvent;
import com.alvavio.pointblank.platform.fabric.CameraExt;

import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public class GamerRendererMixin {

	@Final
	@Shadow
	private class_4184 field_18765;

	@Inject(method = "method_3192", at = @At(value = "HEAD"))
	public void onRenderStart(class_9779 deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
		// START is posted at HEAD and END at every return, so listeners see each method_3192 call
		// bracketed.
		Platform.getInstance().getEventBus().postEvent(new TickEvent.RenderTickEvent(deltaTracker, TickEvent.Phase.START));
		
	}

	@Inject(method = "method_3192", at = @At(value = "RETURN"))
	public void onRenderEnd(class_9779 deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
		Platform.getInstance().getEventBus().postEvent(new TickEvent.RenderTickEvent(deltaTracker, TickEvent.Phase.END));
	}

	/**
	 * Shift AFTER: runs once method_74920 has returned. The event starts from the camera's current
	 * angles with roll 0, and whatever listeners leave is written back through CameraExt.
	 */
	@Inject(method = "method_3188", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_757;method_74920(F)V", shift = At.Shift.AFTER))
	public void onRenderLevelCameraSetup(class_9779 deltaTracker, CallbackInfo ci) {
		ViewportEvent.ComputeCameraAngles cameraSetup = new ViewportEvent.ComputeCameraAngles(this.field_18765.method_19330(), this.field_18765.method_19329(), 0);
		Platform.getInstance().getEventBus().postEvent(cameraSetup);
		((CameraExt) this.field_18765).pointblank_1_21_multi$setRotationExt(cameraSetup.getYaw(), cameraSetup.getPitch(), cameraSetup.getRoll());
	}

	/**
	 * cancellable is required for setReturnValue. Listeners get the original return value and
	 * useFOVSetting, and the FOV they leave replaces it.
	 */
	@Inject(
			method = "method_3196",
			at = @At(value = "RETURN"),
			cancellable = true)
	public void onGetFov(class_4184 activeRenderInfo, float partialTicks, boolean useFOVSetting, CallbackInfoReturnable<Float> cir) {

		ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov();
		fovEvent.setFOV(cir.getReturnValue());
		fovEvent.setUseFovSetting(useFOVSetting);
		Platform.getInstance().getEventBus().postEvent(fovEvent);
		cir.setReturnValue((float) fovEvent.getFOV());
	}
}
