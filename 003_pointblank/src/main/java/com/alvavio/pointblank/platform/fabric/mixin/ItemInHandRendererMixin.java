package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.client.ClientEventHandler;
import com.alvavio.pointblank.client.GunHandSwapCoordinator;
import com.alvavio.pointblank.client.debug.HandSwapDebugLogger;
import com.alvavio.pointblank.event.RenderHandEvent;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ItemExtra;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public abstract class ItemInHandRendererMixin {
    
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Read once when the class loads; set -Dpointblank.debug.startupjerk=true to get the
     * reequip-pre/post log lines.
     */
    private static final boolean DEBUG_STARTUP_JERK = Boolean.getBoolean("pointblank.debug.startupjerk");
    
    @Shadow
    private class_1799 field_4047;
    
    @Shadow
    private class_1799 field_4048;
    
    @Shadow @Final private class_310 field_4050;

    @Shadow private float field_4043;

    @Shadow private float field_4053;

    @Shadow private float field_4052;

    @Shadow private float field_4051;
    /**
     * UUID of the gun whose empty-to-gun equip animation is being kept; null when none.
     */
    @Unique private UUID pointblank$pendingEmptyToGunMainHandId;

    @Shadow
    protected abstract boolean method_65910(class_1799 existingStack, class_1799 targetStack);
    
    /**
     * Posts a RenderHandEvent right after the pose stack is pushed.
     */
    @Inject(
        method = "method_3228",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_4587;method_22903()V",
            ordinal = 0,
            shift = At.Shift.AFTER
        )
    )
    public void onRenderArmWithItemAfterPush(
            class_742 playerEntity,
            float partialTicks,
            float pitch,
            class_1268 hand,
            float swingProgress,
            class_1799 itemStack,
            float equippedProgress,
            class_4587 poseStack,
            class_11659 nodeCollector,
            int combinedLight,
            CallbackInfo ci
    ) {
        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(
                field_4050.field_1724,
                "fabric-renderArmWithItem",
                "hand=%s item=%s equipped=%.3f swing=%.3f visibleMain=%s visibleOff=%s mainH=%.3f offH=%.3f pose=%s",
                hand,
                HandSwapDebugLogger.describeStack(itemStack),
                equippedProgress,
                swingProgress,
                HandSwapDebugLogger.describeStack(this.field_4047),
                HandSwapDebugLogger.describeStack(this.field_4048),
                field_4043,
                field_4052,
                HandSwapDebugLogger.describePose(poseStack)
            );
        }
        // Posted once per hand render, after the first pose push, so listener transforms apply
        // inside that pushed frame.
        Platform.getInstance().getEventBus().postEvent(new RenderHandEvent(hand, itemStack, poseStack, partialTicks));
    }

    /**
     * When debug logging is active, logs the display context for the hand and
     * records it as the current render-item context.
     */
    @Inject(
        method = "method_3228",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_759;method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V"
        )
    )
    private void onRenderArmWithItemBeforeRenderItem(
            class_742 playerEntity,
            float partialTicks,
            float pitch,
            class_1268 hand,
            float swingProgress,
            class_1799 itemStack,
            float equippedProgress,
            class_4587 poseStack,
            class_11659 nodeCollector,
            int combinedLight,
            CallbackInfo ci
    ) {
        if (!HandSwapDebugLogger.isActive()) {
            return;
        }
        // The off hand renders on the arm opposite the one method_6068 returns for the main hand.
        class_1306 renderArm = hand == class_1268.field_5808 ? playerEntity.method_6068() : playerEntity.method_6068().method_5928();
        class_811 renderContext = renderArm == class_1306.field_6183
            ? class_811.field_4322
            : class_811.field_4321;
        HandSwapDebugLogger.log(
            field_4050.field_1724,
            "fabric-renderItem-call",
            "hand=%s item=%s display=%s equipped=%.3f swing=%.3f pose=%s",
            hand,
            HandSwapDebugLogger.describeStack(itemStack),
            renderContext,
            equippedProgress,
            swingProgress,
            HandSwapDebugLogger.describePose(poseStack)
        );
        // The context pushed here is cleared by the AFTER injection around the same method_3233
        // call.
        HandSwapDebugLogger.pushRenderItemContext(itemStack, renderContext, hand.name());
    }

    @Inject(
        method = "method_3228",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_759;method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V",
            shift = At.Shift.AFTER
        )
    )
    private void onRenderArmWithItemAfterRenderItem(
            class_742 playerEntity,
            float partialTicks,
            float pitch,
            class_1268 hand,
            float swingProgress,
            class_1799 itemStack,
            float equippedProgress,
            class_4587 poseStack,
            class_11659 nodeCollector,
            int combinedLight,
            CallbackInfo ci
    ) {
        // Clearing runs even when logging is inactive, so a context pushed while logging was on
        // does not outlive this item render.
        HandSwapDebugLogger.clearRenderItemContext();
    }

    @Inject(method = "method_3220", at = @At("HEAD"))
    private void onTickHead(CallbackInfo ci) {
        // No local player means there is nothing to compare or pin, so the tick runs unchanged.
        class_746 player = this.field_4050.field_1724;
        if (player == null) {
            return;
        }

        HandSwapDebugLogger.observeHands(player);
        ClientEventHandler clientEventHandler = ClientEventHandler.getInstance();

        boolean completedSwapThisTick = false;
        boolean completedOffhandSwapThisTick = false;
        // ClientEventHandler.getInstance() can return null, and completion is attempted only while
        // the coordinator reports an active swap.
        if (clientEventHandler != null && GunHandSwapCoordinator.getInstance().hasActiveMainHandSwap(player)) {
            completedSwapThisTick = clientEventHandler.completeHandSwapIfReady(player);
        }
        if (clientEventHandler != null && GunHandSwapCoordinator.getInstance().hasActiveOffhandSwap(player)) {
            completedOffhandSwapThisTick = clientEventHandler.advanceOffhandSwapIfReady(player, field_4047, field_4048);
        }

        // The live hands are read after the completion calls above, so they reflect any stack
        // those calls moved.
        class_1799 currentMainHand = player.method_6047();
        class_1799 currentOffHand = player.method_6079();
        if (completedOffhandSwapThisTick) {
            pointblank$applyCompletedOffhandSwapVisuals(player, "fabric-tick-head", currentMainHand, currentOffHand);
        }
        // A finished main-hand swap to an empty or non-ItemExtra stack restarts at height 0. An
        // ItemExtra result is left to the stabilization below.
        if (completedSwapThisTick && currentMainHand.method_7960()) {
            pointblank$applyCompletedMainHandEmptyVisual(player, "fabric-tick-head");
        } else if (completedSwapThisTick && !(currentMainHand.method_7909() instanceof ItemExtra)) {
            pointblank$applyCompletedMainHandNonItemExtraVisual(player, "fabric-tick-head", currentMainHand);
        }
        // Skipped on the tick a swap completes, so the change just finished is not armed again.
        // field_4047 is passed as the stack currently on screen.
        if (!completedSwapThisTick && clientEventHandler != null && clientEventHandler.hasPendingMainHandSlotChange(player)) {
            GunHandSwapCoordinator.getInstance().armMainHandSwap(player, field_4047, currentMainHand, clientEventHandler.getCurrentInventorySlot());
        }

        // A coordinator override takes precedence over the live stack for what each hand is
        // considered to show; null means no override.
        class_1799 visibleMainHand = GunHandSwapCoordinator.getInstance().getMainHandRenderOverride(player);
        if (visibleMainHand == null) {
            visibleMainHand = currentMainHand;
        }

        class_1799 visibleOffHand = GunHandSwapCoordinator.getInstance().getOffHandRenderOverride(player);
        if (visibleOffHand == null) {
            visibleOffHand = currentOffHand;
        }

        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(
                player,
                "fabric-itemRendererTick-head",
                "currentMain=%s currentOff=%s visibleMain=%s visibleOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f swapScale=%.3f",
                HandSwapDebugLogger.describeStack(currentMainHand),
                HandSwapDebugLogger.describeStack(currentOffHand),
                HandSwapDebugLogger.describeStack(visibleMainHand),
                HandSwapDebugLogger.describeStack(visibleOffHand),
                field_4043,
                field_4053,
                field_4052,
                field_4051,
                player.method_75194(1.0F)
            );
        }

        // When either of these is true, the main hand is left free to animate instead of being
        // pinned at 1.0.
        boolean preserveEmptyToGunEquipAnimation = pointblank$shouldPreserveEmptyToGunMainHandEquipAnimation(player, clientEventHandler, currentMainHand);
        boolean delayVanillaToGunMainHandDraw = clientEventHandler != null
            && clientEventHandler.hasPendingVanillaToGunMainHandDraw(player, currentMainHand);

        boolean stabilizeMain = visibleMainHand.method_7909() instanceof ItemExtra
            && !preserveEmptyToGunEquipAnimation
            && !delayVanillaToGunMainHandDraw;
        boolean stabilizeOff = visibleOffHand.method_7909() instanceof ItemExtra;
        boolean clearedStaleMain = pointblank$clearTransferredHandGhost(visibleMainHand, visibleOffHand, true);
        boolean clearedStaleOff = pointblank$clearTransferredHandGhost(visibleOffHand, visibleMainHand, false);
        // Nothing on either hand needs pinning or clearing, so method_3220 runs untouched.
        if (!stabilizeMain && !stabilizeOff && !clearedStaleMain && !clearedStaleOff) {
            return;
        }

        // Heights below 0.999 count as still moving. A hand that already shows the visible stack
        // at full height needs no change, and this flag only gates the startup debug logging.
        boolean mainNeedsStabilization = stabilizeMain
            && (field_4047 != visibleMainHand || field_4043 < 0.999F || field_4053 < 0.999F);
        boolean offNeedsStabilization = stabilizeOff
            && (field_4048 != visibleOffHand || field_4052 < 0.999F || field_4051 < 0.999F);
        boolean needsStabilization = mainNeedsStabilization || offNeedsStabilization || clearedStaleMain || clearedStaleOff;

        if (DEBUG_STARTUP_JERK && needsStabilization) {
            LOGGER.info(
                "[startupdbg] reequip-pre tick={} mainCurrent={} mainVisible={} mainRefEqual={} offCurrent={} offVisible={} offRefEqual={} swapScale={} mainH={} oldMainH={} offH={} oldOffH={}",
                player.field_6012,
                currentMainHand.method_7909(),
                this.field_4047.method_7909(),
                this.field_4047 == currentMainHand,
                visibleOffHand.method_7909(),
                this.field_4048.method_7909(),
                this.field_4048 == visibleOffHand,
                player.method_75194(1.0F),
                this.field_4043,
                this.field_4053,
                this.field_4052,
                this.field_4051
            );
        }

        // Pins the cached stack to the visible one with both heights at 1.0, so an ItemExtra stack
        // is never shown lowering or raising.
        if (stabilizeMain) {
            this.field_4047 = visibleMainHand;
            this.field_4043 = 1.0F;
            this.field_4053 = 1.0F;
        }

        if (stabilizeOff) {
            this.field_4048 = visibleOffHand;
            this.field_4052 = 1.0F;
            this.field_4051 = 1.0F;
        }

        if (DEBUG_STARTUP_JERK && needsStabilization) {
            LOGGER.info(
                "[startupdbg] reequip-post tick={} mainCurrent={} mainVisible={} mainRefEqual={} offCurrent={} offVisible={} offRefEqual={} mainH={} oldMainH={} offH={} oldOffH={}",
                player.field_6012,
                currentMainHand.method_7909(),
                this.field_4047.method_7909(),
                this.field_4047 == currentMainHand,
                visibleOffHand.method_7909(),
                this.field_4048.method_7909(),
                this.field_4048 == visibleOffHand,
                this.field_4043,
                this.field_4053,
                this.field_4052,
                this.field_4051
            );
        }
    }

    @Inject(method = "method_3220", at = @At("TAIL"))
    private void onTickTail(CallbackInfo ci) {
        class_746 player = this.field_4050.field_1724;
        if (player == null) {
            return;
        }

        class_1799 currentMainHand = player.method_6047();
        class_1799 visibleMainHand = GunHandSwapCoordinator.getInstance().getMainHandRenderOverride(player);
        if (visibleMainHand == null) {
            visibleMainHand = currentMainHand;
        }

        class_1799 currentOffHand = player.method_6079();
        class_1799 visibleOffHand = GunHandSwapCoordinator.getInstance().getOffHandRenderOverride(player);
        if (visibleOffHand == null) {
            visibleOffHand = currentOffHand;
        }

        ClientEventHandler clientEventHandler = ClientEventHandler.getInstance();
        boolean preserveEmptyToGunEquipAnimation = pointblank$shouldPreserveEmptyToGunMainHandEquipAnimation(player, clientEventHandler, currentMainHand);
        boolean delayVanillaToGunMainHandDraw = clientEventHandler != null
            && clientEventHandler.hasPendingVanillaToGunMainHandDraw(player, currentMainHand);
        boolean stabilizeMain = visibleMainHand.method_7909() instanceof ItemExtra
            && !preserveEmptyToGunEquipAnimation
            && !delayVanillaToGunMainHandDraw;
        boolean stabilizeOff = visibleOffHand.method_7909() instanceof ItemExtra;
        boolean clearedStaleMain = pointblank$clearTransferredHandGhost(visibleMainHand, visibleOffHand, true);
        boolean clearedStaleOff = pointblank$clearTransferredHandGhost(visibleOffHand, visibleMainHand, false);
        // Unlike the head check, a pending vanilla-to-gun draw keeps this pass going even when
        // nothing needs stabilizing, so the hide step below can run.
        if (!delayVanillaToGunMainHandDraw && !stabilizeMain && !stabilizeOff && !clearedStaleMain && !clearedStaleOff) {
            return;
        }

        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(
                player,
                "fabric-itemRendererTick-tail",
                "currentMain=%s currentOff=%s visibleMain=%s visibleOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f swapScale=%.3f",
                HandSwapDebugLogger.describeStack(currentMainHand),
                HandSwapDebugLogger.describeStack(currentOffHand),
                HandSwapDebugLogger.describeStack(visibleMainHand),
                HandSwapDebugLogger.describeStack(visibleOffHand),
                field_4043,
                field_4053,
                field_4052,
                field_4051,
                player.method_75194(1.0F)
            );
        }

        boolean mainNeedsStabilization = stabilizeMain
            && (field_4047 != visibleMainHand || field_4043 < 0.999F || field_4053 < 0.999F);
        boolean offNeedsStabilization = stabilizeOff
            && (field_4048 != visibleOffHand || field_4052 < 0.999F || field_4051 < 0.999F);
        boolean needsStabilization = mainNeedsStabilization || offNeedsStabilization || clearedStaleMain || clearedStaleOff;

        if (DEBUG_STARTUP_JERK && needsStabilization) {
            LOGGER.info(
                "[startupdbg] reequip-tail-pre tick={} mainCurrent={} mainVisible={} mainRefEqual={} offCurrent={} offVisible={} offRefEqual={} swapScale={} mainH={} oldMainH={} offH={} oldOffH={}",
                player.field_6012,
                currentMainHand.method_7909(),
                this.field_4047.method_7909(),
                this.field_4047 == currentMainHand,
                visibleOffHand.method_7909(),
                this.field_4048.method_7909(),
                this.field_4048 == visibleOffHand,
                player.method_75194(1.0F),
                this.field_4043,
                this.field_4053,
                this.field_4052,
                this.field_4051
            );
        }

        // The same pinning as at the head runs again after method_3220, so whatever that method
        // left in these fields is overwritten before the next render.
        if (stabilizeMain) {
            this.field_4047 = visibleMainHand;
            this.field_4043 = 1.0F;
            this.field_4053 = 1.0F;
        }

        if (stabilizeOff) {
            this.field_4048 = visibleOffHand;
            this.field_4052 = 1.0F;
            this.field_4051 = 1.0F;
        }

        // A pending draw already forces stabilizeMain to false, so this hide never competes with
        // the main-hand pinning above.
        if (delayVanillaToGunMainHandDraw) {
            pointblank$applyPendingVanillaToGunMainHandHide(player, clientEventHandler, currentMainHand);
        }

        // Runs on every tail pass that gets this far; a null source hand from the coordinator
        // makes it do nothing.
        pointblank$applySingleGunNonGunHide(
            player,
            GunHandSwapCoordinator.getInstance().getSingleGunOffhandSwapNonGunSourceHand(player),
            currentMainHand,
            currentOffHand
        );

        if (DEBUG_STARTUP_JERK && needsStabilization) {
            LOGGER.info(
                "[startupdbg] reequip-tail-post tick={} mainCurrent={} mainVisible={} mainRefEqual={} offCurrent={} offVisible={} offRefEqual={} mainH={} oldMainH={} offH={} oldOffH={}",
                player.field_6012,
                currentMainHand.method_7909(),
                this.field_4047.method_7909(),
                this.field_4047 == currentMainHand,
                visibleOffHand.method_7909(),
                this.field_4048.method_7909(),
                this.field_4048 == visibleOffHand,
                this.field_4043,
                this.field_4053,
                this.field_4052,
                this.field_4051
            );
        }
    }

    private void pointblank$applySingleGunNonGunHide(class_746 player, class_1268 hand, class_1799 currentMainHand, class_1799 currentOffHand) {
        if (player == null || hand == null) {
            return;
        }

        boolean mainHand = hand == class_1268.field_5808;
        class_1799 currentHand = mainHand ? currentMainHand : currentOffHand;
        // Only a non-empty, non-ItemExtra stack is lowered here.
        if (currentHand == null || currentHand.method_7960() || currentHand.method_7909() instanceof ItemExtra) {
            return;
        }

        float currentHeight = mainHand ? this.field_4043 : this.field_4052;
        float previousHeight = mainHand ? this.field_4053 : this.field_4051;
        // The hand is lowered by 0.4 per tick, starting from the lower of the two heights. For
        // example, current 1.0 and old 0.8 give 0.8 → 0.4, and the next tick gives 0.4 → 0.0.
        float baseHeight = Math.min(currentHeight, previousHeight);
        float nextHeight = class_3532.method_15363(baseHeight - 0.4F, 0.0F, 1.0F);
        // Returns early once the target is not below the current height and the cached stack
        // already matches, so a lowered hand is not written again every tick.
        if (nextHeight >= currentHeight && pointblank$matchesStack(mainHand ? this.field_4047 : this.field_4048, currentHand)) {
            return;
        }

        if (mainHand) {
            this.field_4047 = currentHand;
            // The old height is set to the starting value, so this tick's step runs from
            // baseHeight to nextHeight.
            this.field_4053 = baseHeight;
            this.field_4043 = nextHeight;
        } else {
            this.field_4048 = currentHand;
            this.field_4051 = baseHeight;
            this.field_4052 = nextHeight;
        }

        HandSwapDebugLogger.log(
            player,
            "fabric-singleGunNonGunHide",
            "hand=%s stack=%s rawCurrent=%.3f rawOld=%.3f appliedFrom=%.3f to=%.3f",
            hand,
            HandSwapDebugLogger.describeStack(currentHand),
            currentHeight,
            previousHeight,
            baseHeight,
            nextHeight
        );
    }

    @Unique
    private boolean pointblank$shouldPreserveEmptyToGunMainHandEquipAnimation(
        class_746 player,
        ClientEventHandler clientEventHandler,
        class_1799 currentMainHand
    ) {
        // Tracks one gun at a time by stack UUID so stabilization does not pin the heights at 1.0
        // while that gun is drawn from an empty main hand; the latch is released when the main
        // hand is not a GunItem, has no id, holds a different id, or the animation has finished.
        if (!(currentMainHand.method_7909() instanceof GunItem)) {
            this.pointblank$pendingEmptyToGunMainHandId = null;
            return false;
        }

        UUID currentStackId = GunItem.getItemStackId(currentMainHand);
        if (currentStackId == null) {
            this.pointblank$pendingEmptyToGunMainHandId = null;
            return false;
        }

        if (this.pointblank$pendingEmptyToGunMainHandId != null
            && !Objects.equals(this.pointblank$pendingEmptyToGunMainHandId, currentStackId)) {
            this.pointblank$pendingEmptyToGunMainHandId = null;
        }

        // A null cached stack is treated the same as an empty one.
        boolean cachedMainIsEmpty = this.field_4047 == null || this.field_4047.method_7960();
        boolean initialSlotUpdate = clientEventHandler != null && clientEventHandler.isInitialSlotUpdatePending();
        boolean pendingSlotChange = clientEventHandler != null && clientEventHandler.hasPendingMainHandSlotChange(player);

        // The latch is taken only when the cached main stack is empty, a main-hand slot change is
        // pending, it is not the initial slot update, and no coordinated main-hand swap is
        // running.
        if (this.pointblank$pendingEmptyToGunMainHandId == null
            && cachedMainIsEmpty
            && pendingSlotChange
            && !initialSlotUpdate
            && !GunHandSwapCoordinator.getInstance().hasActiveMainHandSwap(player)) {
            this.pointblank$pendingEmptyToGunMainHandId = currentStackId;
        }

        if (!Objects.equals(this.pointblank$pendingEmptyToGunMainHandId, currentStackId)) {
            return false;
        }

        boolean cachedMainMatchesCurrent = pointblank$matchesStack(this.field_4047, currentMainHand);
        // An empty cache means the draw has not started yet; once the cache holds this gun, it
        // stays preserved only while either height is below 0.999.
        boolean equipAnimationStillRunning = cachedMainIsEmpty
            || (cachedMainMatchesCurrent && (this.field_4043 < 0.999F || this.field_4053 < 0.999F));

        if (!equipAnimationStillRunning) {
            this.pointblank$pendingEmptyToGunMainHandId = null;
            return false;
        }

        return true;
    }

    private void pointblank$applyPendingVanillaToGunMainHandHide(
        class_746 player,
        ClientEventHandler clientEventHandler,
        class_1799 currentMainHand
    ) {
        // Needs both a non-empty main stack and a non-empty outgoing stack from the pending draw;
        // otherwise no hide is applied.
        if (player == null || clientEventHandler == null || currentMainHand == null || currentMainHand.method_7960()) {
            return;
        }

        class_1799 outgoingMainHand = clientEventHandler.getPendingVanillaToGunMainHandDrawSource(player, currentMainHand);
        if (outgoingMainHand == null || outgoingMainHand.method_7960()) {
            return;
        }

        float currentHeight = this.field_4043;
        float previousHeight = this.field_4053;

        // The outgoing stack is already cached, so the heights are left as they are; the gun is
        // swapped in only once field_4043 has reached 0.
        if (pointblank$matchesStack(this.field_4047, outgoingMainHand)) {
            HandSwapDebugLogger.log(
                player,
                "fabric-vanillaToGunMainHandHide",
                "stack=%s rawCurrent=%.3f rawOld=%.3f appliedFrom=%.3f to=%.3f preserved=true",
                HandSwapDebugLogger.describeStack(outgoingMainHand),
                currentHeight,
                previousHeight,
                previousHeight,
                currentHeight
            );

            if (currentHeight > 0.0F) {
                return;
            }

            this.pointblank$setHandVisual(true, currentMainHand, 0.0F);
            clientEventHandler.completeVanillaToGunMainHandDraw(player);
            HandSwapDebugLogger.log(
                player,
                "fabric-vanillaToGunMainHandHide-complete",
                "currentMain=%s mainH=%.3f oldMainH=%.3f",
                HandSwapDebugLogger.describeStack(currentMainHand),
                this.field_4043,
                this.field_4053
            );
            return;
        }

        // The first tick caches the outgoing stack and lowers it by 0.4 from the lower height. For
        // example, heights 1.0/1.0 give 0.6, then 0.2, then 0.0 (if the cache still matches the
        // outgoing stack).
        float baseHeight = Math.min(currentHeight, previousHeight);
        float nextHeight = class_3532.method_15363(baseHeight - 0.4F, 0.0F, 1.0F);
        this.field_4047 = outgoingMainHand;
        this.field_4053 = baseHeight;
        this.field_4043 = nextHeight;

        HandSwapDebugLogger.log(
            player,
            "fabric-vanillaToGunMainHandHide",
            "stack=%s rawCurrent=%.3f rawOld=%.3f appliedFrom=%.3f to=%.3f",
            HandSwapDebugLogger.describeStack(outgoingMainHand),
            currentHeight,
            previousHeight,
            baseHeight,
            nextHeight
        );

        // When this step reaches 0, the draw completes in the same tick: the gun goes in at height
        // 0 and the pending draw is cleared.
        if (nextHeight > 0.0F) {
            return;
        }

        this.pointblank$setHandVisual(true, currentMainHand, 0.0F);
        clientEventHandler.completeVanillaToGunMainHandDraw(player);
        HandSwapDebugLogger.log(
            player,
            "fabric-vanillaToGunMainHandHide-complete",
            "currentMain=%s mainH=%.3f oldMainH=%.3f",
            HandSwapDebugLogger.describeStack(currentMainHand),
            this.field_4043,
            this.field_4053
        );
    }

    // Clears a cached hand that still shows an ItemExtra stack which now sits in the opposite hand.
    private boolean pointblank$clearTransferredHandGhost(class_1799 visibleHand, class_1799 oppositeVisibleHand, boolean mainHand) {
        // Acts only when this hand now shows nothing while the other hand shows a stack, and the
        // cached stack here is an ItemExtra that matches the stack now in the other hand.
        if (visibleHand == null || !visibleHand.method_7960() || oppositeVisibleHand == null || oppositeVisibleHand.method_7960()) {
            return false;
        }

        class_1799 staleHand = mainHand ? this.field_4047 : this.field_4048;
        if (!(staleHand.method_7909() instanceof ItemExtra) || !(oppositeVisibleHand.method_7909() instanceof ItemExtra)) {
            return false;
        }

        if (!pointblank$matchesStack(staleHand, oppositeVisibleHand)) {
            return false;
        }

        // The empty stack is set at full height, so no lowering animation is played for a hand
        // that was already empty.
        if (mainHand) {
            this.field_4047 = class_1799.field_8037;
            this.field_4043 = 1.0F;
            this.field_4053 = 1.0F;
        } else {
            this.field_4048 = class_1799.field_8037;
            this.field_4052 = 1.0F;
            this.field_4051 = 1.0F;
        }

        return true;
    }

    private void pointblank$applyCompletedOffhandSwapVisuals(class_746 player, String completionSite, class_1799 currentMainHand, class_1799 currentOffHand) {
        // Both cached stacks are captured before either hand is updated, because the main-hand
        // call overwrites field_4047 and the off-hand call still needs the old value as its
        // opposite hand.
        class_1799 previousMainHand = this.field_4047;
        class_1799 previousOffHand = this.field_4048;
        HandSwapDebugLogger.beginWindow(
            player,
            completionSite + "-completion-pre",
            "cachedMain=%s cachedOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f liveMain=%s liveOff=%s",
            HandSwapDebugLogger.describeStack(previousMainHand),
            HandSwapDebugLogger.describeStack(previousOffHand),
            this.field_4043,
            this.field_4053,
            this.field_4052,
            this.field_4051,
            HandSwapDebugLogger.describeStack(currentMainHand),
            HandSwapDebugLogger.describeStack(currentOffHand)
        );

        // The main hand is resolved first against the snapshots; the off hand then uses the same
        // snapshots, not the updated main cache.
        pointblank$applyCompletedHandVisual(player, completionSite, true, currentMainHand, previousMainHand, previousOffHand);
        pointblank$applyCompletedHandVisual(player, completionSite, false, currentOffHand, previousOffHand, previousMainHand);

        HandSwapDebugLogger.log(
            player,
            completionSite + "-completion-post",
            "cachedMain=%s cachedOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f",
            HandSwapDebugLogger.describeStack(this.field_4047),
            HandSwapDebugLogger.describeStack(this.field_4048),
            this.field_4043,
            this.field_4053,
            this.field_4052,
            this.field_4051
        );
    }

    private void pointblank$applyCompletedMainHandEmptyVisual(class_746 player, String completionSite) {
        HandSwapDebugLogger.beginWindow(
            player,
            completionSite + "-main-empty-completion-pre",
            "cachedMain=%s cachedOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f",
            HandSwapDebugLogger.describeStack(this.field_4047),
            HandSwapDebugLogger.describeStack(this.field_4048),
            this.field_4043,
            this.field_4053,
            this.field_4052,
            this.field_4051
        );

        // After a main-hand swap completes into an empty hand, the cache is set to the empty stack
        // at height 0.
        pointblank$setHandVisual(true, class_1799.field_8037, 0.0F);

        HandSwapDebugLogger.log(
            player,
            completionSite + "-main-empty-completion-post",
            "cachedMain=%s mainH=%.3f oldMainH=%.3f",
            HandSwapDebugLogger.describeStack(this.field_4047),
            this.field_4043,
            this.field_4053
        );
    }

    private void pointblank$applyCompletedMainHandNonItemExtraVisual(class_746 player, String completionSite, class_1799 currentMainHand) {
        HandSwapDebugLogger.beginWindow(
            player,
            completionSite + "-main-non-item-extra-completion-pre",
            "cachedMain=%s currentMain=%s mainH=%.3f oldMainH=%.3f",
            HandSwapDebugLogger.describeStack(this.field_4047),
            HandSwapDebugLogger.describeStack(currentMainHand),
            this.field_4043,
            this.field_4053
        );

        // The non-ItemExtra stack is cached at height 0, so it starts from the bottom rather than
        // appearing at full height.
        pointblank$setHandVisual(true, currentMainHand, 0.0F);

        HandSwapDebugLogger.log(
            player,
            completionSite + "-main-non-item-extra-completion-post",
            "cachedMain=%s mainH=%.3f oldMainH=%.3f",
            HandSwapDebugLogger.describeStack(this.field_4047),
            this.field_4043,
            this.field_4053
        );
    }

    private void pointblank$applyCompletedHandVisual(class_746 player, String completionSite, boolean mainHand, class_1799 currentHand, class_1799 previousSameHand, class_1799 previousOppositeHand) {
        // Null stacks are replaced with class_1799.field_8037, so the checks below never see null.
        class_1799 resolvedCurrentHand = currentHand != null ? currentHand : class_1799.field_8037;
        class_1799 resolvedPreviousSameHand = previousSameHand != null ? previousSameHand : class_1799.field_8037;
        class_1799 resolvedPreviousOppositeHand = previousOppositeHand != null ? previousOppositeHand : class_1799.field_8037;

        // ItemExtra stacks skip the reveal decision and are shown at full height. The method_65910
        // result is computed here only for the log line.
        if (resolvedCurrentHand.method_7909() instanceof ItemExtra) {
            HandSwapDebugLogger.log(
                player,
                completionSite + "-completion-decision",
                "hand=%s current=%s prevSame=%s prevOpposite=%s instantReplace=%s movedFromOpposite=%s animateReveal=%s appliedHeight=1.000 itemExtra=true",
                mainHand ? "main" : "off",
                HandSwapDebugLogger.describeStack(resolvedCurrentHand),
                HandSwapDebugLogger.describeStack(resolvedPreviousSameHand),
                HandSwapDebugLogger.describeStack(resolvedPreviousOppositeHand),
                this.method_65910(resolvedPreviousSameHand, resolvedCurrentHand),
                false,
                false
            );
            pointblank$setHandVisual(mainHand, resolvedCurrentHand, 1.0F);
            return;
        }

        // A non-ItemExtra stack plays a reveal from height 0 only when it came from the other hand
        // and method_65910 does not ask for an instant replace; in every other case it appears at
        // height 1.0.
        boolean movedFromOppositeHand = !resolvedCurrentHand.method_7960() && pointblank$matchesStack(resolvedPreviousOppositeHand, resolvedCurrentHand);
        boolean shouldInstantlyReplace = this.method_65910(resolvedPreviousSameHand, resolvedCurrentHand);
        boolean shouldAnimateReveal = movedFromOppositeHand && !shouldInstantlyReplace;
        float targetHeight = shouldAnimateReveal ? 0.0F : 1.0F;

        HandSwapDebugLogger.log(
            player,
            completionSite + "-completion-decision",
            "hand=%s current=%s prevSame=%s prevOpposite=%s instantReplace=%s movedFromOpposite=%s animateReveal=%s appliedHeight=%.3f itemExtra=false",
            mainHand ? "main" : "off",
            HandSwapDebugLogger.describeStack(resolvedCurrentHand),
            HandSwapDebugLogger.describeStack(resolvedPreviousSameHand),
            HandSwapDebugLogger.describeStack(resolvedPreviousOppositeHand),
            shouldInstantlyReplace,
            movedFromOppositeHand,
            shouldAnimateReveal,
            targetHeight
        );
        pointblank$setHandVisual(mainHand, resolvedCurrentHand, targetHeight);
    }

    /**
     * Both heights are set equal, so the hand starts this tick at rest at the given height.
     */
    private void pointblank$setHandVisual(boolean mainHand, class_1799 itemStack, float height) {
        if (mainHand) {
            this.field_4047 = itemStack;
            this.field_4043 = height;
            this.field_4053 = height;
        } else {
            this.field_4048 = itemStack;
            this.field_4052 = height;
            this.field_4051 = height;
        }
    }

    private static boolean pointblank$matchesStack(class_1799 first, class_1799 second) {
        // A reference check runs first, so the same empty stack matches itself; otherwise an empty
        // or null stack never matches.
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.method_7960() || second.method_7960()) {
            return false;
        }
        UUID firstId = GunItem.getItemStackId(first);
        UUID secondId = GunItem.getItemStackId(second);
        // UUIDs decide only when both stacks carry one; if either lacks an id, method_31577
        // decides.
        if (firstId != null && secondId != null) {
            return Objects.equals(firstId, secondId);
        }
        return class_1799.method_31577(first, second);
    }
}
