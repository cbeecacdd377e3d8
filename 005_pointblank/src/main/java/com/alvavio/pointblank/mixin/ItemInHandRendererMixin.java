/*
 * Hooks the first-person item-in-hand renderer so that GunHandSwapCoordinator can control which
 * stacks are shown during a hand swap, and draws ItemExtra items through a shorter path of their
 * own. At the head of tick it pins the shadowed stack fields and their paired float fields to the
 * coordinator's visible stacks. At the tail it advances the swap and then either keeps pinning or
 * applies a renderer handoff. renderArmWithItem is cancelled for ItemExtra items, and for an empty
 * main hand when GunItem reports a gun in the alt slot. The coordinator singleton is cleared each
 * time a renderer is constructed.
 */
package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.client.GunHandSwapCoordinator;
import com.alvavio.pointblank.client.render.FirstPersonHandAnchorCapture;
import com.alvavio.pointblank.event.RenderHandEvent;
import com.alvavio.pointblank.event.RenderHandsEvent;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ItemExtra;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public class ItemInHandRendererMixin {

    @Shadow
    private class_1799 field_4047;

    @Shadow
    private float field_4043;

    @Shadow
    private float field_4053;

    @Shadow
    private class_1799 field_4048;

    @Shadow
    private float field_4052;

    @Shadow
    private float field_4051;

    /**
     * Runs after construction, so swap state held from before this renderer existed does not pin
     * its fields.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void pointblank$clearMainHandSwapOnRendererInitialization(CallbackInfo ci) {
        GunHandSwapCoordinator.getInstance().clear("item-in-hand renderer initialized");
    }

    /**
     * At HEAD, so the pinned values are in place before the tick body runs.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void pointblank$pinOutgoingMainHandAtTickHead(CallbackInfo ci) {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null) {
            pointblank$pinOutgoingMainHand(player);
        }
    }

    /**
     * At RETURN the tick body has finished, so pinning or a handoff overwrites whatever values the
     * body wrote.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void pointblank$advanceMainHandSwapAtTickTail(CallbackInfo ci) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }
        pointblank$advanceHandSwapAndApplyHandoff(player);
    }

    @Unique
    private void pointblank$advanceHandSwapAndApplyHandoff(class_746 player) {
        GunHandSwapCoordinator coordinator = GunHandSwapCoordinator.getInstance();
        // The swap is advanced before ownership is checked, so ownsMainHandVisual reflects this
        // step.
        coordinator.advance(player);
        if (coordinator.ownsMainHandVisual(player)) {
            pointblank$pinOutgoingMainHand(player);
            return;
        }

        // Reached only once the coordinator no longer owns the main-hand visual; a handoff sets
        // field_4047 to its incoming stack and field_4048 to player.method_6079(), with both float
        // pairs set to 1 when keepFullHeight is true and to 0 otherwise.
        GunHandSwapCoordinator.RendererHandoff handoff = coordinator.consumeRendererHandoff(player);
        if (handoff != null) {
            this.field_4047 = handoff.incomingStack();
            this.field_4043 = handoff.keepFullHeight() ? 1f : 0f;
            this.field_4053 = this.field_4043;
            this.field_4048 = player.method_6079();
            this.field_4052 = handoff.keepFullHeight() ? 1f : 0f;
            this.field_4051 = this.field_4052;
        }
    }

    @Unique
    private void pointblank$pinOutgoingMainHand(class_746 player) {
        GunHandSwapCoordinator coordinator = GunHandSwapCoordinator.getInstance();
        // Outside a swap the coordinator does not own the visual, and the fields are left alone.
        if (!coordinator.ownsMainHandVisual(player)) {
            return;
        }
        this.field_4047 = coordinator.visibleMainHandStack(player);
        this.field_4043 = 1f;
        this.field_4053 = 1f;
        // The off-hand fields are overridden only while blocksOffhandActions holds; otherwise they
        // keep their own values.
        if (coordinator.blocksOffhandActions(player)) {
            this.field_4048 = coordinator.visibleOffhandStack(player);
            this.field_4052 = 1f;
            this.field_4051 = 1f;
        }
    }

    @Inject(method = "renderArmWithItem",
            cancellable = true,
            at = @At(
                    value = "HEAD"
            )
    )
    public void onRenderArmWithItem(class_742 player, float partialTicks, float pitch, class_1268 hand, float swingProgress,
            class_1799 itemStack, float equippedProgress, class_4587 poseStack, class_4597 bufferSource, int packedLight,
            CallbackInfo callbackInfo) {

        // An empty main hand is hidden when GunItem.hasAltSlotGunWithEmptyMainSlot is true;
        // cancelling at HEAD skips all vanilla drawing for that arm.
        if (pointblank$shouldSuppressVanillaMainHand(player, hand, itemStack)) {
            FirstPersonHandAnchorCapture.clear();
            callbackInfo.cancel();
            return;
        }
        
        if (itemStack.method_7909() instanceof ItemExtra) {
            FirstPersonHandAnchorCapture.clear();
            
            if (itemStack.method_7909() instanceof GunItem) {
                Matrix4f entryMatrix = new Matrix4f(poseStack.method_23760().method_23761());
                entryMatrix.getTranslation(new Vector3f());
            }
            
            // The off hand uses player.method_6068().method_5928() in place of
            // player.method_6068(); isRightHand then selects field_4322 or field_4321 and sets the
            // flag passed to method_3233 as !isRightHand.
            boolean isMainHand = hand == class_1268.field_5808;
            class_1306 arm = isMainHand ? player.method_6068() : player.method_6068().method_5928();
            boolean isRightHand = arm == class_1306.field_6183;
            class_759 itemInHandRenderer = (class_759)(Object)this;
            // method_22903 here is matched by method_22909 after the draw, bracketing both the
            // RenderHandEvent listeners and the method_3233 call on poseStack.
            poseStack.method_22903();
            
            Platform.getInstance().getEventBus().postEvent(new RenderHandEvent(hand, itemStack, poseStack, partialTicks));
            
            itemInHandRenderer.method_3233(
                    player,
                    itemStack,
                    isRightHand ? class_811.field_4322 : class_811.field_4321,
                    !isRightHand, poseStack, bufferSource, packedLight
            );

            poseStack.method_22909();

            // Cancelling skips the vanilla body, so ItemExtra items are drawn only by the
            // method_3233 call above.
            callbackInfo.cancel();
        }
    }

    @Unique
    private boolean pointblank$shouldSuppressVanillaMainHand(class_742 player, class_1268 hand, class_1799 itemStack) {
        if (player == null || hand != class_1268.field_5808) {
            return false;
        }
        if (itemStack != null && !itemStack.method_7960()) {
            return false;
        }
        return GunItem.hasAltSlotGunWithEmptyMainSlot(player);
    }

    @Inject(method = "renderHandsWithItems", at = @At("HEAD"))
    private void onRenderHandsWithItems(
            float partialTicks,
            class_4587 poseStack,
            class_4597.class_4598 bufferSource,
            class_746 player,
            int packedLight,
            CallbackInfo callbackInfo
    ) {
        GunHandSwapCoordinator coordinator = GunHandSwapCoordinator.getInstance();
        // While blocksOffhandActions holds, the swap is also advanced here, on each hand-render
        // pass as well as at the tick tail.
        if (player != null && coordinator.blocksOffhandActions(player)) {
            pointblank$advanceHandSwapAndApplyHandoff(player);
        }
        // RenderHandsEvent.Pre is posted on every call, whether or not a swap is active.
        RenderHandsEvent event = new RenderHandsEvent.Pre(poseStack);
        Platform.getInstance().getEventBus().postEvent(event);
    }

    /**
     * A HEAD cancellation returns before this point, which is why the cancelled paths above clear
     * the anchor capture themselves; this hook covers the arms drawn by the vanilla body.
     */
    @Inject(method = "renderArmWithItem", at = @At("RETURN"))
    public void onRenderArmWithItemReturn(class_742 player, float partialTicks, float pitch, class_1268 hand, 
            float swingProgress, class_1799 itemStack, float equippedProgress, class_4587 poseStack, 
            class_4597 bufferSource, int packedLight, CallbackInfo callbackInfo) {
        FirstPersonHandAnchorCapture.clear();
    }
}
