/*
 * Logs the render layers of a gun item for hand-swap debugging whenever its render state is
 * submitted in a first-person context. The hook runs at the head of submit and returns early
 * unless four conditions hold: the debug logger is active, it holds a current render-item context,
 * that context's stack is a non-empty gun, and the state's display context is first-person left or
 * right. It then writes one summary line and one line for each active layer. Private state is read
 * through ItemStackRenderStateAccessorMixin and ItemStackRenderStateLayerAccessorMixin by casting.
 */
package com.alvavio.pointblank.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvavio.pointblank.client.debug.HandSwapDebugLogger;
import com.alvavio.pointblank.item.GunItem;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemStackRenderState.class)
public class ItemStackRenderStateMixin {

    @Inject(
        method = "submit",
        at = @At("HEAD")
    )
    private void pointblank$logSubmit(
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        int lightCoords,
        int overlayCoords,
        int outlineColor,
        CallbackInfo ci) {

        // This cheap check comes first, so that while logging is off each submit costs only this
        // call.
        if(!HandSwapDebugLogger.isActive()) {
            return;
        }

        HandSwapDebugLogger.RenderItemContext context = HandSwapDebugLogger.getCurrentRenderItemContext();
        // The context comes from the logger and describes the item currently being rendered.
        // Without it there is no hand name or stack to report.
        if(context == null) {
            return;
        }

        ItemStack stack = context.stack();
        if(stack == null || stack.isEmpty() || !(stack.getItem() instanceof GunItem)) {
            return;
        }

        // The cast works only because ItemStackRenderStateAccessorMixin targets this same class.
        ItemStackRenderStateAccessorMixin stateAccessor = (ItemStackRenderStateAccessorMixin)this;
        ItemDisplayContext displayContext = stateAccessor.pointblank$getDisplayContext();
        // The state's own display context is checked here, and it can differ from the one stored
        // in the context; both are logged for comparison.
        if(displayContext != ItemDisplayContext.FIRST_PERSON_LEFT_HAND
            && displayContext != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            return;
        }

        // Only the first activeLayerCount entries of the layer array are read below.
        int activeLayerCount = stateAccessor.pointblank$getActiveLayerCount();
        ItemStackRenderState.LayerRenderState[] layers = stateAccessor.pointblank$getLayers();

        // A null player is passed because this hook has no player reference.
        HandSwapDebugLogger.log(
            null,
            "ItemStackRenderState-submit",
            "hand=%s stack=%s display=%s contextDisplay=%s layers=%d",
            context.handName(),
            HandSwapDebugLogger.describeStack(stack),
            displayContext,
            context.displayContext(),
            activeLayerCount);

        // Each layer is logged with its index out of the active count. For example, with two
        // active layers the log shows 0/2 and then 1/2.
        for(int i = 0; i < activeLayerCount; i++) {
            ItemStackRenderStateLayerAccessorMixin layerAccessor = (ItemStackRenderStateLayerAccessorMixin)layers[i];
            SpecialModelRenderer<Object> specialRenderer = layerAccessor.pointblank$getSpecialRenderer();
            HandSwapDebugLogger.log(
                null,
                "ItemStackRenderState-layer",
                "hand=%s stack=%s display=%s idx=%d/%d special=%s foilType=%s quads=%d transform=%s",
                context.handName(),
                HandSwapDebugLogger.describeStack(stack),
                displayContext,
                i,
                activeLayerCount,
                specialRenderer != null ? specialRenderer.getClass().getName() : "null",
                String.valueOf(layerAccessor.pointblank$getFoilType()),
                layerAccessor.pointblank$getQuads() != null ? layerAccessor.pointblank$getQuads().size() : -1,
                HandSwapDebugLogger.describeItemTransform(layerAccessor.pointblank$getTransform()));
        }
    }
}
