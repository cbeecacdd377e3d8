/*
 * Hooks the end of GuiGraphics.renderItemDecorations, so every stack drawn there is also passed to
 * GunItemBadgeRenderer.renderAkimboBadge with the same graphics context, font and GUI position.
 */
package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.client.gui.GunItemBadgeRenderer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiGraphics.class)
public abstract class GuiGraphicsItemDecorationsMixin {

    /**
     * The text argument is received but not forwarded. The badge renderer gets only the font, the
     * stack and the x and y position.
     */
    @Inject(
        method = "renderItemDecorations",
        at = @At("TAIL")
    )
    private void pointblank$renderAkimboBadge(Font font,
                                              ItemStack stack,
                                              int guiX,
                                              int guiY,
                                              String text,
                                              CallbackInfo ci) {
        // TAIL draws the badge after the stack's own decorations. The cast through Object is
        // needed because this class does not extend GuiGraphics.
        GunItemBadgeRenderer.renderAkimboBadge((GuiGraphics) (Object) this, font, stack, guiX, guiY);
    }
}
