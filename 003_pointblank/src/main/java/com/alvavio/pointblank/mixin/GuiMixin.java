package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.RenderGuiEventPost;
import com.alvavio.pointblank.event.RenderGuiOverlayEvent;

import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class GuiMixin {

    @Inject(
        method = "method_1736",
        cancellable = true,
        at = @At(
            value = "HEAD"
            )
        )
    private void onRenderCrosshair(
    		class_332 guiGraphics, 
            class_9779 deltaTracker, 
            CallbackInfo callback) {
        // When any listener cancels the CROSSHAIR event, the whole of method_1736 is skipped.
        RenderGuiOverlayEvent event = publishRenderOverlayEvent(guiGraphics, deltaTracker);
        if (event.isCanceled()) {
            callback.cancel();
        }
    }
    
	/**
	 * The caller checks isCanceled right after this returns, so listeners must cancel during
	 * postEvent.
	 */
	private RenderGuiOverlayEvent publishRenderOverlayEvent(
			class_332 guiGraphics, 
            class_9779 deltaTracker) {
		RenderGuiOverlayEvent event = new RenderGuiOverlayEvent(guiGraphics, deltaTracker, RenderGuiOverlayEvent.Type.CROSSHAIR);
		Platform.getInstance().getEventBus().postEvent(event);
		return event;
	}
	

    /**
     * With require = 0, a missing method_55805 skips this hook instead of failing. It publishes
     * the same HOTBAR event type as the hook below.
     */
    @Inject(
        method = "method_55805",
        cancellable = true,
        require = 0,
        at = @At(
            value = "HEAD"
            )
        )
    private void onRenderHotbarAndDecorations(
    		class_332 guiGraphics, 
            class_9779 deltaTracker, 
            CallbackInfo callback) {
        RenderGuiOverlayEvent event = publishRenderHotbarAndDecorationsEvent(guiGraphics, deltaTracker);
        if (event.isCanceled()) {
            callback.cancel();
        }
    }
    
    /**
     * Targets a named descriptor with require = 0, so the hook is simply absent where that name
     * does not resolve.
     */
    @Inject(
    		method = "renderHotbar(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/DeltaTracker;)V",
    		cancellable = true,
    		require = 0,
    		at = @At("HEAD")
    		)
    private void onRenderHotbar(
    		class_332 guiGraphics, 
            class_9779 deltaTracker, 
            CallbackInfo callback) {
    	RenderGuiOverlayEvent event = publishRenderHotbarAndDecorationsEvent(guiGraphics, deltaTracker);
    	if (event.isCanceled()) {
    		callback.cancel();
    	}
    }

	private RenderGuiOverlayEvent publishRenderHotbarAndDecorationsEvent(
			class_332 guiGraphics, 
            class_9779 deltaTracker) {
		RenderGuiOverlayEvent event = new RenderGuiOverlayEvent(guiGraphics, deltaTracker, RenderGuiOverlayEvent.Type.HOTBAR);
		Platform.getInstance().getEventBus().postEvent(event);
		return event;
	}
	
	/**
	 * Posts at RETURN of method_1753, but only while field_1842 is false.
	 */
	@Inject(method = "method_1753", at = @At("RETURN"))
    private void onRenderPost(
    		class_332 guiGraphics, 
            class_9779 deltaTracker, 
            CallbackInfo ci
            ) {
        class_310 minecraft = class_310.method_1551();
        if (!minecraft.field_1690.field_1842) {
            publishRenderOverlayPostEvent(guiGraphics, deltaTracker);
        }
    }

	private void publishRenderOverlayPostEvent(
			class_332 guiGraphics, 
            class_9779 deltaTracker
			) {
		RenderGuiEventPost event = new RenderGuiEventPost(guiGraphics, deltaTracker);
		Platform.getInstance().getEventBus().postEvent(event);
	}
}
