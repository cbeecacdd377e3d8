/*
 * Reads GameRenderer's renderBlockOutline flag through a Mixin accessor, for code that casts a
 * GameRenderer to this interface.
 */
package com.alvavio.pointblank.mixin;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameRenderer.class)
public interface GameRendererAccessorMixin {

    @Accessor("renderBlockOutline")
    boolean isRenderBlockOutline();
}
