/*
 * Hooks Minecraft's Gui extraction so that other code can see and cancel parts of the HUD through
 * the platform event bus. Before the crosshair or hotbar is extracted, it posts a
 * RenderGuiOverlayEvent tagged CROSSHAIR or HOTBAR. If any listener cancels that event, the
 * vanilla method is skipped. After extractRenderState returns, it posts a RenderGuiEventPost, but
 * only while the GUI is not hidden. Both hotbar hooks share one publisher, and their require = 0
 * lets Mixin apply the class without error when a target method does not exist.
 */
package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.RenderGuiEventPost;
import com.alvavio.pointblank.event.RenderGuiOverlayEvent;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public class GuiMixin {

    /**
     * Injecting at HEAD with cancellable = true means cancelling returns before vanilla extracts
     * anything for the crosshair.
     */
    @Inject(method = "extractCrosshair(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/DeltaTracker;)V", cancellable = true, at = @At("HEAD"))
    private void onExtractCrosshair(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker, CallbackInfo callback) {
        // The event is posted synchronously, so every listener has run and had the chance to
        // cancel before isCanceled is read.
        RenderGuiOverlayEvent event = publishRenderOverlayEvent(guiGraphics, deltaTracker);
        if(event.isCanceled()) {
            callback.cancel();
        }
    }

    private RenderGuiOverlayEvent publishRenderOverlayEvent(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker) {
        RenderGuiOverlayEvent event = new RenderGuiOverlayEvent(guiGraphics, deltaTracker, RenderGuiOverlayEvent.Type.CROSSHAIR);
        Platform.getInstance().getEventBus().postEvent(event);
        return event;
    }

    /**
     * Optional hook: require = 0 means a missing extractHotbarAndDecorations is skipped rather
     * than failing the mixin.
     */
    @Inject(method = "extractHotbarAndDecorations(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/DeltaTracker;)V", cancellable = true, require = 0, at = @At("HEAD"))
    private void onExtractHotbarAndDecorations(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker, CallbackInfo callback) {
        RenderGuiOverlayEvent event = publishRenderHotbarAndDecorationsEvent(guiGraphics, deltaTracker);
        if(event.isCanceled()) {
            callback.cancel();
        }
    }

    /**
     * Also optional, and it posts the same HOTBAR type as the hook above, so listeners handle one
     * event type whichever of the two methods exists.
     */
    @Inject(method = "extractHotbar(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/DeltaTracker;)V", cancellable = true, require = 0, at = @At("HEAD"))
    private void onExtractHotbar(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker, CallbackInfo callback) {
        RenderGuiOverlayEvent event = publishRenderHotbarAndDecorationsEvent(guiGraphics, deltaTracker);
        if(event.isCanceled()) {
            callback.cancel();
        }
    }

    /**
     * Shared by both hotbar hooks; the returned event carries any cancellation set by listeners
     * back to the caller.
     */
    private RenderGuiOverlayEvent publishRenderHotbarAndDecorationsEvent(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker) {
        RenderGuiOverlayEvent event = new RenderGuiOverlayEvent(guiGraphics, deltaTracker, RenderGuiOverlayEvent.Type.HOTBAR);
        Platform.getInstance().getEventBus().postEvent(event);
        return event;
    }

    /**
     * Fires RenderGuiEventPost at the end of extractRenderState, unless the GUI is hidden.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/DeltaTracker;)V",
            at = @At("RETURN")
    )
    private void onExtractRenderStatePost(GuiGraphicsExtractor guiGraphics,
            DeltaTracker deltaTracker, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        // When the player hides the GUI through options.hideGui, no post event is sent at all for
        // that frame.
        if(!minecraft.options.hideGui) {
            publishRenderOverlayPostEvent(guiGraphics, deltaTracker);
        }
    }

    private void publishRenderOverlayPostEvent(GuiGraphicsExtractor guiGraphics, DeltaTracker deltaTracker) {
        RenderGuiEventPost event = new RenderGuiEventPost(guiGraphics, deltaTracker);
        Platform.getInstance().getEventBus().postEvent(event);
    }
}
