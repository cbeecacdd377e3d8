/*
 * Turns three GUI draw steps into events on the platform event bus, and lets listeners veto two of
 * them. The crosshair and hotbar hooks run at HEAD. Each posts a RenderGuiOverlayEvent of type
 * CROSSHAIR or HOTBAR and cancels the vanilla method when a listener has cancelled that event. The
 * end of Gui.render posts a RenderGuiEventPost instead. Each hook builds a new event object, so a
 * cancel from one frame or hook never carries over to another.
 */
package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.RenderGuiEventPost;
import com.alvavio.pointblank.event.RenderGuiOverlayEvent;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public class GuiMixin {

    @Inject(
        method = "renderCrosshair",
        cancellable = true,
        at = @At(
            value = "HEAD"
            )
        )
    private void onRenderCrosshair(
    		GuiGraphics guiGraphics, 
            DeltaTracker deltaTracker, 
            CallbackInfo callback) {
        // When any listener cancels the CROSSHAIR event, the whole of renderCrosshair is skipped.
        RenderGuiOverlayEvent event = publishRenderOverlayEvent(guiGraphics, deltaTracker);
        // The flag is read after postEvent returns. Cancelling at HEAD skips the vanilla crosshair
        // drawing for this call only.
        if (event.isCanceled()) {
            callback.cancel();
        }
    }
    
	/**
	 * Creates a fresh CROSSHAIR event on each call and returns it, so the caller can read the
	 * cancel flag that listeners set.
	 */
	private RenderGuiOverlayEvent publishRenderOverlayEvent(
			GuiGraphics guiGraphics, 
            DeltaTracker deltaTracker) {
		RenderGuiOverlayEvent event = new RenderGuiOverlayEvent(guiGraphics, deltaTracker, RenderGuiOverlayEvent.Type.CROSSHAIR);
		Platform.getInstance().getEventBus().postEvent(event);
		return event;
	}
	

    /**
     * With require = 0, a missing renderHotbarAndDecorations skips this hook instead of failing. It publishes
     * the same HOTBAR event type as the hook below.
     */
    @Inject(
        method = "renderHotbarAndDecorations",
        cancellable = true,
        require = 0,
        at = @At(
            value = "HEAD"
            )
        )
    private void onRenderHotbarAndDecorations(
    		GuiGraphics guiGraphics, 
            DeltaTracker deltaTracker, 
            CallbackInfo callback) {
        RenderGuiOverlayEvent event = publishRenderHotbarAndDecorationsEvent(guiGraphics, deltaTracker);
        if (event.isCanceled()) {
            callback.cancel();
        }
    }
    
    /**
     * Names the renderHotbar overload by its full descriptor, taking GuiGraphics and DeltaTracker.
     * With require = 0, this hook is skipped where no such method exists. Where both hooked
     * methods run, listeners receive a HOTBAR event from each.
     */
    @Inject(
    		method = "renderHotbar(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/DeltaTracker;)V",
    		cancellable = true,
    		require = 0,
    		at = @At("HEAD")
    		)
    private void onRenderHotbar(
    		GuiGraphics guiGraphics, 
            DeltaTracker deltaTracker, 
            CallbackInfo callback) {
    	RenderGuiOverlayEvent event = publishRenderHotbarAndDecorationsEvent(guiGraphics, deltaTracker);
    	if (event.isCanceled()) {
    		callback.cancel();
    	}
    }

	/**
	 * Shared by both hotbar hooks, so a listener cannot tell which vanilla method produced the
	 * event.
	 */
	private RenderGuiOverlayEvent publishRenderHotbarAndDecorationsEvent(
			GuiGraphics guiGraphics, 
            DeltaTracker deltaTracker) {
		RenderGuiOverlayEvent event = new RenderGuiOverlayEvent(guiGraphics, deltaTracker, RenderGuiOverlayEvent.Type.HOTBAR);
		Platform.getInstance().getEventBus().postEvent(event);
		return event;
	}
	
	/**
	 * Posts at RETURN of render, but only while hideGui is false.
	 */
	@Inject(method = "render", at = @At("RETURN"))
    private void onRenderPost(
    		GuiGraphics guiGraphics, 
            DeltaTracker deltaTracker, 
            CallbackInfo ci
            ) {
        Minecraft minecraft = Minecraft.getInstance();
        // When hideGui is true, no post event is published at all for that frame.
        if (!minecraft.options.hideGui) {
            publishRenderOverlayPostEvent(guiGraphics, deltaTracker);
        }
    }

	/**
	 * The post event is never checked for cancellation, because render has already finished
	 * drawing when it fires.
	 */
	private void publishRenderOverlayPostEvent(
			GuiGraphics guiGraphics, 
            DeltaTracker deltaTracker
			) {
		RenderGuiEventPost event = new RenderGuiEventPost(guiGraphics, deltaTracker);
		Platform.getInstance().getEventBus().postEvent(event);
	}
}
