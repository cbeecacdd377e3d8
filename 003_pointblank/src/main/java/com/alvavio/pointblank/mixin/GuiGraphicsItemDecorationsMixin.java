package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.client.gui.GunItemBadgeRenderer;

import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_332.class)
public abstract class GuiGraphicsItemDecorationsMixin {

    @Inject(
        method = "method_51432",
        at = @At("TAIL")
    )
    private void pointblank$renderAkimboBadge(class_327 font,
                                              class_1799 stack,
                                              int guiX,
                                              int guiY,
                                              String text,
                                              CallbackInfo ci) {
        // TAIL draws the badge after the stack's own decorations. The cast through Object is
        // needed because this class does not extend class_332.
        GunItemBadgeRenderer.renderAkimboBadge((class_332) (Object) this, font, stack, guiX, guiY);
    }
}
