/*
 * Hooks vanilla's first-person hand renderer so it can post a hand-render event, feed the
 * hand-swap debug logger, and take over vanilla's cached hand stacks and raise heights while gun
 * hand swaps run. Each client tick is bracketed by two hooks. The head hook completes or advances
 * active main-hand and offhand swaps through ClientEventHandler and GunHandSwapCoordinator,
 * applies their visuals, and pins ItemExtra items fully raised before vanilla's tick runs. The
 * tail hook repeats that pinning and drives the step-by-step lowering of outgoing items. All state
 * lives in the shadowed vanilla fields (cached stacks and current/previous heights) plus one
 * unique gun id. Stacks are compared by gun id where both carry one.
 */
package com.alvavio.pointblank.platform.neoforge.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.client.ClientEventHandler;
import com.alvavio.pointblank.client.GunHandSwapCoordinator;
import com.alvavio.pointblank.client.debug.HandSwapDebugLogger;
import com.alvavio.pointblank.event.RenderHandEvent;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ItemExtra;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Read once at class load from a JVM system property; the startupdbg info lines below are
     * written only when it is set to true.
     */
    private static final boolean DEBUG_STARTUP_JERK = Boolean.getBoolean("pointblank.debug.startupjerk");

    /**
     * Vanilla's cached per-hand stacks, which are what the renderer actually draws; the hooks
     * below overwrite them so that what appears can differ from the player's live inventory.
     */
    @Shadow private ItemStack mainHandItem;
    @Shadow private ItemStack offHandItem;
    @Shadow @Final private Minecraft minecraft;
    /**
     * Raise heights run from 0 (fully lowered) to 1 (fully raised), and the o-prefixed copies hold
     * the previous tick's value. Vanilla interpolates between each pair by partial tick, so
     * writing both to the same value leaves no in-between frame.
     */
    @Shadow private float mainHandHeight;
    @Shadow private float oMainHandHeight;
    @Shadow private float offHandHeight;
    @Shadow private float oOffHandHeight;
    /**
     * Stack id of a gun drawn into a main hand whose cached stack was empty. While it is set and
     * still matches the held gun, main-hand pinning is skipped so the equip rise can play. It is
     * cleared once the held item or id changes or the rise ends.
     */
    @Unique private UUID pointblank$pendingEmptyToGunMainHandId;

    /**
     * Vanilla's test for whether a new stack replaces the cached one without the lower-and-raise
     * animation; here it decides whether an item that moved between hands is revealed from the
     * bottom.
     */
    @Shadow protected abstract boolean shouldInstantlyReplaceVisibleItem(ItemStack oldStack, ItemStack newStack);

    /**
     * Runs just after the first pushPose in renderArmWithItem, once per hand per frame. Any
     * transform a RenderHandEvent listener applies to poseStack therefore lands inside the pose
     * vanilla pushed for this hand and is discarded with it.
     */
    @Inject(
        method = "renderArmWithItem",
        at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V", ordinal = 0, shift = At.Shift.AFTER)
    )
    private void pointblank$onRenderArmWithItemAfterPush(
        AbstractClientPlayer player,
        float partialTick,
        float pitch,
        InteractionHand hand,
        float swingProgress,
        ItemStack stack,
        float equipProgress,
        PoseStack poseStack,
        SubmitNodeCollector nodeCollector,
        int packedLight,
        CallbackInfo ci
    ) {
        // Logging is optional, but the event below is posted on every call.
        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(minecraft.player, "neoforge-renderArmWithItem",
                "hand=%s item=%s equipped=%.3f swing=%.3f visibleMain=%s visibleOff=%s mainH=%.3f offH=%.3f pose=%s",
                hand,
                HandSwapDebugLogger.describeStack(stack),
                equipProgress,
                swingProgress,
                HandSwapDebugLogger.describeStack(mainHandItem),
                HandSwapDebugLogger.describeStack(offHandItem),
                mainHandHeight,
                offHandHeight,
                HandSwapDebugLogger.describePose(poseStack));
        }
        Platform.getInstance()
            .getEventBus()
            .postEvent(new RenderHandEvent(hand, stack, poseStack, partialTick));
    }

    /**
     * Runs immediately before vanilla's renderItem call for this hand, and only feeds the debug
     * logger the stack and display context being drawn.
     */
    @Inject(
        method = "renderArmWithItem",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V"
        )
    )
    private void pointblank$onRenderArmWithItemBeforeRenderItem(
        AbstractClientPlayer player,
        float partialTick,
        float pitch,
        InteractionHand hand,
        float swingProgress,
        ItemStack stack,
        float equipProgress,
        PoseStack poseStack,
        SubmitNodeCollector nodeCollector,
        int packedLight,
        CallbackInfo ci
    ) {
        if (!HandSwapDebugLogger.isActive()) {
            return;
        }
        // The offhand uses the arm opposite the player's main arm. For a left-handed player the
        // main hand maps to LEFT and so to FIRST_PERSON_LEFT_HAND.
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        ItemDisplayContext displayContext = arm == HumanoidArm.RIGHT
            ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
            : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        HandSwapDebugLogger.log(minecraft.player, "neoforge-renderItem-call",
            "hand=%s item=%s display=%s equipped=%.3f swing=%.3f pose=%s",
            hand,
            HandSwapDebugLogger.describeStack(stack),
            displayContext,
            equipProgress,
            swingProgress,
            HandSwapDebugLogger.describePose(poseStack));
        // The context is pushed only while logging is active, but the after-hook below clears it
        // after every renderItem call, whether or not this push ran.
        HandSwapDebugLogger.pushRenderItemContext(stack, displayContext, hand.name());
    }

    /**
     * Pairs with the before-hook: shift AFTER places it right after renderItem returns, so the
     * context covers exactly that one call.
     */
    @Inject(
        method = "renderArmWithItem",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            shift = At.Shift.AFTER
        )
    )
    private void pointblank$onRenderArmWithItemAfterRenderItem(
        AbstractClientPlayer player,
        float partialTick,
        float pitch,
        InteractionHand hand,
        float swingProgress,
        ItemStack stack,
        float equipProgress,
        PoseStack poseStack,
        SubmitNodeCollector nodeCollector,
        int packedLight,
        CallbackInfo ci
    ) {
        HandSwapDebugLogger.clearRenderItemContext();
    }

    /**
     * Runs before vanilla's tick updates the cached stacks and heights. The order matters: swap
     * completions come first, then their visuals, then arming a new swap, then pinning mod items.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void pointblank$onTickHead(CallbackInfo ci) {
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }
        // Feeds the debug logger the live hands on every tick that has a player.
        HandSwapDebugLogger.observeHands(player);
        ClientEventHandler clientEventHandler = ClientEventHandler.getInstance();
        boolean completedSwapThisTick = false;
        boolean completedOffhandSwapThisTick = false;
        // A completion call is made only while the coordinator reports an active swap for that
        // hand. Its result is taken as whether the swap finished this tick, which drives the
        // visual resets below.
        if (clientEventHandler != null && GunHandSwapCoordinator.getInstance().hasActiveMainHandSwap(player)) {
            completedSwapThisTick = clientEventHandler.completeHandSwapIfReady(player);
        }
        if (clientEventHandler != null && GunHandSwapCoordinator.getInstance().hasActiveOffhandSwap(player)) {
            // Receives vanilla's cached stacks before anything in this hook changes them.
            completedOffhandSwapThisTick = clientEventHandler.advanceOffhandSwapIfReady(player, mainHandItem, offHandItem);
        }
        // Live stacks are read after the completion calls, so the visuals below see the hands as
        // those calls leave them.
        ItemStack currentMainHand = player.getMainHandItem();
        ItemStack currentOffHand = player.getOffhandItem();

        // The completed offhand swap reassigns both cached hands before any pinning, so pinning
        // below can still override a mod item's height.
        if (completedOffhandSwapThisTick) {
            pointblank$applyCompletedOffhandSwapVisuals(player, "neoforge-tick-head", currentMainHand, currentOffHand);
        }

        // A finished main-hand swap caches the new stack at height 0 when it is empty or not a mod
        // item, leaving vanilla to raise it. A mod item is left to the pinning below, which shows
        // it fully raised.
        if (completedSwapThisTick && currentMainHand.isEmpty()) {
            pointblank$applyCompletedMainHandEmptyVisual(player, "neoforge-tick-head");
        } else if (completedSwapThisTick && !(currentMainHand.getItem() instanceof ItemExtra)) {
            pointblank$applyCompletedMainHandNonItemExtraVisual(player, "neoforge-tick-head", currentMainHand);
        }

        // A pending slot change is armed as a new main-hand swap only on ticks where no swap
        // completed. It passes vanilla's cached stack, the live stack and the selected slot.
        if (!completedSwapThisTick && clientEventHandler != null && clientEventHandler.hasPendingMainHandSlotChange(player)) {
            GunHandSwapCoordinator.getInstance().armMainHandSwap(
                player,
                mainHandItem,
                currentMainHand,
                clientEventHandler.getCurrentInventorySlot());
        }

        // A coordinator override, when present, is what should be drawn during a swap; null means
        // the live stack is shown.
        ItemStack visibleMainHand = GunHandSwapCoordinator.getInstance().getMainHandRenderOverride(player);
        if (visibleMainHand == null) {
            visibleMainHand = currentMainHand;
        }
        ItemStack visibleOffHand = GunHandSwapCoordinator.getInstance().getOffHandRenderOverride(player);
        if (visibleOffHand == null) {
            visibleOffHand = currentOffHand;
        }
        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(player, "neoforge-itemRendererTick-head",
                "currentMain=%s currentOff=%s visibleMain=%s visibleOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f swapScale=%.3f",
                HandSwapDebugLogger.describeStack(currentMainHand),
                HandSwapDebugLogger.describeStack(currentOffHand),
                HandSwapDebugLogger.describeStack(visibleMainHand),
                HandSwapDebugLogger.describeStack(visibleOffHand),
                mainHandHeight,
                oMainHandHeight,
                offHandHeight,
                oOffHandHeight,
                player.getItemSwapScale(1.0F));
        }

        // Main-hand pinning is suspended while a gun drawn from an empty hand is still rising, or
        // while a vanilla item must be lowered before the gun appears. An offhand mod item is
        // pinned whenever it is visible.
        boolean preserveEmptyToGunEquipAnimation =
            pointblank$shouldPreserveEmptyToGunMainHandEquipAnimation(player, clientEventHandler, currentMainHand);
        boolean delayVanillaToGunMainHandDraw =
            clientEventHandler != null && clientEventHandler.hasPendingVanillaToGunMainHandDraw(player, currentMainHand);
        // Mod items are pinned fully raised unless an equip/draw animation should play out
        boolean stabilizeMain = visibleMainHand.getItem() instanceof ItemExtra
            && !preserveEmptyToGunEquipAnimation
            && !delayVanillaToGunMainHandDraw;
        boolean stabilizeOff = visibleOffHand.getItem() instanceof ItemExtra;
        // When a ghost check fires it has already reset that hand's cache, so the early return
        // below only skips the logging and pinning.
        boolean clearedStaleMain = pointblank$clearTransferredHandGhost(visibleMainHand, visibleOffHand, true);
        boolean clearedStaleOff = pointblank$clearTransferredHandGhost(visibleOffHand, visibleMainHand, false);
        if (!stabilizeMain && !stabilizeOff && !clearedStaleMain && !clearedStaleOff) {
            return;
        }

        // The 0.999 threshold tolerates float drift. These flags only gate the startupdbg logs;
        // pinning runs whenever its stabilize flag is set, even if nothing would change.
        boolean mainNeedsStabilization = stabilizeMain
            && (mainHandItem != visibleMainHand || mainHandHeight < 0.999F || oMainHandHeight < 0.999F);
        boolean offNeedsStabilization = stabilizeOff
            && (offHandItem != visibleOffHand || offHandHeight < 0.999F || oOffHandHeight < 0.999F);
        boolean needsStabilization = mainNeedsStabilization || offNeedsStabilization || clearedStaleMain || clearedStaleOff;
        if (DEBUG_STARTUP_JERK && needsStabilization) {
            LOGGER.info(
                "[startupdbg] reequip-pre tick={} mainCurrent={} mainVisible={} mainRefEqual={} offCurrent={} offVisible={} offRefEqual={} swapScale={} mainH={} oldMainH={} offH={} oldOffH={}",
                player.tickCount,
                currentMainHand.getItem(),
                mainHandItem.getItem(),
                mainHandItem == currentMainHand,
                visibleOffHand.getItem(),
                offHandItem.getItem(),
                offHandItem == visibleOffHand,
                player.getItemSwapScale(1.0F),
                mainHandHeight,
                oMainHandHeight,
                offHandHeight,
                oOffHandHeight);
        }

        // Pinning caches the visible stack and sets both heights to 1, so the frame renders the
        // mod item fully raised with nothing to interpolate.
        if (stabilizeMain) {
            mainHandItem = visibleMainHand;
            mainHandHeight = 1.0F;
            oMainHandHeight = 1.0F;
        }

        if (stabilizeOff) {
            offHandItem = visibleOffHand;
            offHandHeight = 1.0F;
            oOffHandHeight = 1.0F;
        }

        if (DEBUG_STARTUP_JERK && needsStabilization) {
            LOGGER.info(
                "[startupdbg] reequip-post tick={} mainCurrent={} mainVisible={} mainRefEqual={} offCurrent={} offVisible={} offRefEqual={} mainH={} oldMainH={} offH={} oldOffH={}",
                player.tickCount,
                currentMainHand.getItem(),
                mainHandItem.getItem(),
                mainHandItem == currentMainHand,
                visibleOffHand.getItem(),
                offHandItem.getItem(),
                offHandItem == visibleOffHand,
                mainHandHeight,
                oMainHandHeight,
                offHandHeight,
                oOffHandHeight);
        }
    }

    /**
     * Runs after vanilla's tick, which may have moved the cached stacks and heights again. The
     * pinning is therefore repeated here, and the step-down of outgoing items is driven from here
     * so vanilla does not overwrite it before the frame renders.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void pointblank$onTickTail(CallbackInfo ci) {
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }

        // Visible stacks and flags are recomputed rather than carried over from the head, since
        // vanilla's tick and the head's own changes sit between the two hooks.
        ItemStack currentMainHand = player.getMainHandItem();
        ItemStack visibleMainHand = GunHandSwapCoordinator.getInstance().getMainHandRenderOverride(player);
        if (visibleMainHand == null) {
            visibleMainHand = currentMainHand;
        }
        ItemStack currentOffHand = player.getOffhandItem();
        ItemStack visibleOffHand = GunHandSwapCoordinator.getInstance().getOffHandRenderOverride(player);
        if (visibleOffHand == null) {
            visibleOffHand = currentOffHand;
        }
        ClientEventHandler clientEventHandler = ClientEventHandler.getInstance();
        boolean preserveEmptyToGunEquipAnimation =
            pointblank$shouldPreserveEmptyToGunMainHandEquipAnimation(player, clientEventHandler, currentMainHand);
        boolean delayVanillaToGunMainHandDraw =
            clientEventHandler != null && clientEventHandler.hasPendingVanillaToGunMainHandDraw(player, currentMainHand);
        boolean stabilizeMain = visibleMainHand.getItem() instanceof ItemExtra
            && !preserveEmptyToGunEquipAnimation
            && !delayVanillaToGunMainHandDraw;
        boolean stabilizeOff = visibleOffHand.getItem() instanceof ItemExtra;
        boolean clearedStaleMain = pointblank$clearTransferredHandGhost(visibleMainHand, visibleOffHand, true);
        boolean clearedStaleOff = pointblank$clearTransferredHandGhost(visibleOffHand, visibleMainHand, false);
        // Unlike the head hook, a pending vanilla-to-gun draw is enough on its own to continue,
        // because its lowering is stepped only here.
        if (!delayVanillaToGunMainHandDraw && !stabilizeMain && !stabilizeOff && !clearedStaleMain && !clearedStaleOff) {
            return;
        }

        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(player, "neoforge-itemRendererTick-tail",
                "currentMain=%s currentOff=%s visibleMain=%s visibleOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f swapScale=%.3f",
                HandSwapDebugLogger.describeStack(currentMainHand),
                HandSwapDebugLogger.describeStack(currentOffHand),
                HandSwapDebugLogger.describeStack(visibleMainHand),
                HandSwapDebugLogger.describeStack(visibleOffHand),
                mainHandHeight,
                oMainHandHeight,
                offHandHeight,
                oOffHandHeight,
                player.getItemSwapScale(1.0F));
        }

        boolean mainNeedsStabilization = stabilizeMain
            && (mainHandItem != visibleMainHand || mainHandHeight < 0.999F || oMainHandHeight < 0.999F);
        boolean offNeedsStabilization = stabilizeOff
            && (offHandItem != visibleOffHand || offHandHeight < 0.999F || oOffHandHeight < 0.999F);
        boolean needsStabilization = mainNeedsStabilization || offNeedsStabilization || clearedStaleMain || clearedStaleOff;
        if (DEBUG_STARTUP_JERK && needsStabilization) {
            LOGGER.info(
                "[startupdbg] reequip-tail-pre tick={} mainCurrent={} mainVisible={} mainRefEqual={} offCurrent={} offVisible={} offRefEqual={} swapScale={} mainH={} oldMainH={} offH={} oldOffH={}",
                player.tickCount,
                currentMainHand.getItem(),
                mainHandItem.getItem(),
                mainHandItem == currentMainHand,
                visibleOffHand.getItem(),
                offHandItem.getItem(),
                offHandItem == visibleOffHand,
                player.getItemSwapScale(1.0F),
                mainHandHeight,
                oMainHandHeight,
                offHandHeight,
                oOffHandHeight);
        }

        if (stabilizeMain) {
            mainHandItem = visibleMainHand;
            mainHandHeight = 1.0F;
            oMainHandHeight = 1.0F;
        }

        if (stabilizeOff) {
            offHandItem = visibleOffHand;
            offHandHeight = 1.0F;
            oOffHandHeight = 1.0F;
        }

        // The main hand is not pinned on such ticks, since stabilizeMain is false whenever the
        // delay applies, so this hide alone writes the main-hand cache.
        if (delayVanillaToGunMainHandDraw) {
            pointblank$applyPendingVanillaToGunMainHandHide(player, clientEventHandler, currentMainHand);
        }

        // Called on every tail that passes the early return; it does nothing unless the
        // coordinator names a source hand.
        pointblank$applySingleGunNonGunHide(
            player,
            GunHandSwapCoordinator.getInstance().getSingleGunOffhandSwapNonGunSourceHand(player),
            currentMainHand,
            currentOffHand);

        if (DEBUG_STARTUP_JERK && needsStabilization) {
            LOGGER.info(
                "[startupdbg] reequip-tail-post tick={} mainCurrent={} mainVisible={} mainRefEqual={} offCurrent={} offVisible={} offRefEqual={} mainH={} oldMainH={} offH={} oldOffH={}",
                player.tickCount,
                currentMainHand.getItem(),
                mainHandItem.getItem(),
                mainHandItem == currentMainHand,
                visibleOffHand.getItem(),
                offHandItem.getItem(),
                offHandItem == visibleOffHand,
                mainHandHeight,
                oMainHandHeight,
                offHandHeight,
                oOffHandHeight);
        }
    }

    // Lowers a non-mod item in the given hand step by step while a single-gun offhand swap is in progress
    private void pointblank$applySingleGunNonGunHide(
        LocalPlayer player,
        InteractionHand sourceHand,
        ItemStack currentMainHand,
        ItemStack currentOffHand
    ) {
        if (player == null || sourceHand == null) {
            return;
        }

        boolean mainHand = sourceHand == InteractionHand.MAIN_HAND;
        ItemStack currentHand = mainHand ? currentMainHand : currentOffHand;
        // Empty stacks and mod items are left alone; only a non-mod item in the source hand is
        // lowered.
        if (currentHand == null || currentHand.isEmpty() || currentHand.getItem() instanceof ItemExtra) {
            return;
        }

        // Steps down 0.4 per tick from the lower of the current and previous heights, so a rise
        // vanilla applied since the last tail cannot undo the descent. Starting from 1.0 it gives
        // 0.6, then 0.2, then clamps to 0, fully hidden on the third tail.
        float currentHeight = mainHand ? mainHandHeight : offHandHeight;
        float previousHeight = mainHand ? oMainHandHeight : oOffHandHeight;
        float baseHeight = Math.min(currentHeight, previousHeight);
        float nextHeight = Mth.clamp(baseHeight - 0.4F, 0.0F, 1.0F);

        // Already at or below the target with the right stack cached, e.g. resting at 0 where 0 -
        // 0.4 clamps back to 0. Nothing is written and the log is not repeated.
        if (nextHeight >= currentHeight && pointblank$matchesStack(mainHand ? mainHandItem : offHandItem, currentHand)) {
            return;
        }

        // The previous height gets the base value, so frames between ticks interpolate from base
        // down to next.
        if (mainHand) {
            mainHandItem = currentHand;
            oMainHandHeight = baseHeight;
            mainHandHeight = nextHeight;
        } else {
            offHandItem = currentHand;
            oOffHandHeight = baseHeight;
            offHandHeight = nextHeight;
        }

        HandSwapDebugLogger.log(player, "neoforge-singleGunNonGunHide",
            "hand=%s stack=%s rawCurrent=%.3f rawOld=%.3f appliedFrom=%.3f to=%.3f",
            sourceHand,
            HandSwapDebugLogger.describeStack(currentHand),
            currentHeight,
            previousHeight,
            baseHeight,
            nextHeight);
    }

    /**
     * Returns true while the held gun was drawn by a slot change into an empty cached main hand
     * and its vanilla equip rise is still running. It updates the tracked id as a side effect and
     * is evaluated in both tick hooks.
     */
    @Unique
    private boolean pointblank$shouldPreserveEmptyToGunMainHandEquipAnimation(
        LocalPlayer player,
        ClientEventHandler clientEventHandler,
        ItemStack currentMainHand
    ) {
        // Any non-gun main item, or a gun without a stack id, drops the tracking.
        if (!(currentMainHand.getItem() instanceof GunItem)) {
            pointblank$pendingEmptyToGunMainHandId = null;
            return false;
        }

        UUID currentStackId = GunItem.getItemStackId(currentMainHand);
        if (currentStackId == null) {
            pointblank$pendingEmptyToGunMainHandId = null;
            return false;
        }

        // A different gun from the one tracked ends the old tracking, so a new one can start
        // below.
        if (pointblank$pendingEmptyToGunMainHandId != null
            && !Objects.equals(pointblank$pendingEmptyToGunMainHandId, currentStackId)) {
            pointblank$pendingEmptyToGunMainHandId = null;
        }

        boolean cachedMainIsEmpty = mainHandItem == null || mainHandItem.isEmpty();
        boolean initialSlotUpdate = clientEventHandler != null && clientEventHandler.isInitialSlotUpdatePending();
        boolean pendingSlotChange = clientEventHandler != null && clientEventHandler.hasPendingMainHandSlotChange(player);
        // Tracking starts only when vanilla still shows an empty main hand, a slot change is
        // pending, it is not the initial slot update, and no coordinated main-hand swap is active.
        // An example is scrolling from an empty slot to a gun slot.
        if (pointblank$pendingEmptyToGunMainHandId == null
            && cachedMainIsEmpty
            && pendingSlotChange
            && !initialSlotUpdate
            && !GunHandSwapCoordinator.getInstance().hasActiveMainHandSwap(player)) {
            pointblank$pendingEmptyToGunMainHandId = currentStackId;
        }
        if (!Objects.equals(pointblank$pendingEmptyToGunMainHandId, currentStackId)) {
            return false;
        }

        // While the cache is still empty, vanilla has not swapped the gun in yet. Once it has, the
        // rise counts as running until both heights reach 0.999; tracking then clears and pinning
        // resumes.
        boolean cachedMainMatchesCurrent = pointblank$matchesStack(mainHandItem, currentMainHand);
        boolean equipAnimationStillRunning = cachedMainIsEmpty
            || (cachedMainMatchesCurrent && (mainHandHeight < 0.999F || oMainHandHeight < 0.999F));
        if (!equipAnimationStillRunning) {
            pointblank$pendingEmptyToGunMainHandId = null;
            return false;
        }
        return true;
    }

    // Lowers the outgoing vanilla item first; once hidden, the gun is put in place and the draw is completed
    private void pointblank$applyPendingVanillaToGunMainHandHide(
        LocalPlayer player,
        ClientEventHandler clientEventHandler,
        ItemStack currentMainHand
    ) {
        if (player == null || clientEventHandler == null || currentMainHand == null || currentMainHand.isEmpty()) {
            return;
        }

        // The outgoing stack comes from the handler; without one there is nothing to lower.
        ItemStack outgoingMainHand = clientEventHandler.getPendingVanillaToGunMainHandDrawSource(player, currentMainHand);
        if (outgoingMainHand == null || outgoingMainHand.isEmpty()) {
            return;
        }

        float currentHeight = mainHandHeight;
        float previousHeight = oMainHandHeight;
        // The outgoing stack is already cached, so vanilla's own lowering is left to run and this
        // branch only waits for it to reach 0. The log records the raw heights as the applied
        // pair.
        if (pointblank$matchesStack(mainHandItem, outgoingMainHand)) {
            HandSwapDebugLogger.log(player, "neoforge-vanillaToGunMainHandHide",
                "stack=%s rawCurrent=%.3f rawOld=%.3f appliedFrom=%.3f to=%.3f preserved=true",
                HandSwapDebugLogger.describeStack(outgoingMainHand),
                currentHeight,
                previousHeight,
                previousHeight,
                currentHeight);
            if (currentHeight > 0.0F) {
                return;
            }
            // Once hidden, the gun is cached at height 0 so it rises from the bottom, and the
            // handler is told the draw is done.
            pointblank$setHandVisual(true, currentMainHand, 0.0F);
            clientEventHandler.completeVanillaToGunMainHandDraw(player);
            HandSwapDebugLogger.log(player, "neoforge-vanillaToGunMainHandHide-complete",
                "currentMain=%s mainH=%.3f oldMainH=%.3f",
                HandSwapDebugLogger.describeStack(currentMainHand),
                mainHandHeight,
                oMainHandHeight);
            return;
        }

        // Otherwise the cache is forced back to the outgoing stack and lowered 0.4 per tick from
        // the lower height: from 1.0 the tails give 0.6, 0.2, then 0. On the tail that reaches 0,
        // the gun takes over in the same call.
        float baseHeight = Math.min(currentHeight, previousHeight);
        float nextHeight = Mth.clamp(baseHeight - 0.4F, 0.0F, 1.0F);
        mainHandItem = outgoingMainHand;
        oMainHandHeight = baseHeight;
        mainHandHeight = nextHeight;

        HandSwapDebugLogger.log(player, "neoforge-vanillaToGunMainHandHide",
            "stack=%s rawCurrent=%.3f rawOld=%.3f appliedFrom=%.3f to=%.3f",
            HandSwapDebugLogger.describeStack(outgoingMainHand),
            currentHeight,
            previousHeight,
            baseHeight,
            nextHeight);

        if (nextHeight > 0.0F) {
            return;
        }

        pointblank$setHandVisual(true, currentMainHand, 0.0F);
        clientEventHandler.completeVanillaToGunMainHandDraw(player);
        HandSwapDebugLogger.log(player, "neoforge-vanillaToGunMainHandHide-complete",
            "currentMain=%s mainH=%.3f oldMainH=%.3f",
            HandSwapDebugLogger.describeStack(currentMainHand),
            mainHandHeight,
            oMainHandHeight);
    }

    // Clears a cached item left in a now-empty hand after it moved to the opposite hand
    private boolean pointblank$clearTransferredHandGhost(
        ItemStack visibleHand,
        ItemStack oppositeVisibleHand,
        boolean mainHand
    ) {
        // Applies only when this hand shows nothing and the other hand shows an item.
        if (visibleHand == null || !visibleHand.isEmpty() || oppositeVisibleHand == null || oppositeVisibleHand.isEmpty()) {
            return false;
        }

        ItemStack staleHand = mainHand ? mainHandItem : offHandItem;
        // Both the stale cached stack and the other hand's visible stack must be mod items and
        // must match, e.g. a gun moved from main to offhand that is still cached in the main hand.
        if (!(staleHand.getItem() instanceof ItemExtra) || !(oppositeVisibleHand.getItem() instanceof ItemExtra)) {
            return false;
        }

        if (!pointblank$matchesStack(staleHand, oppositeVisibleHand)) {
            return false;
        }

        // Resetting to empty at full height keeps the departed item from being drawn lowering in
        // its old hand. Returning true carries the tick hooks past their early return.
        if (mainHand) {
            mainHandItem = ItemStack.EMPTY;
            mainHandHeight = 1.0F;
            oMainHandHeight = 1.0F;
        } else {
            offHandItem = ItemStack.EMPTY;
            offHandHeight = 1.0F;
            oOffHandHeight = 1.0F;
        }
        return true;
    }

    /**
     * Snapshots both cached stacks before touching either, because the main-hand update overwrites
     * mainHandItem, which the offhand decision still needs as its previous opposite stack.
     */
    private void pointblank$applyCompletedOffhandSwapVisuals(
        LocalPlayer player,
        String completionSite,
        ItemStack currentMainHand,
        ItemStack currentOffHand
    ) {
        ItemStack previousMainHand = mainHandItem;
        ItemStack previousOffHand = offHandItem;
        HandSwapDebugLogger.beginWindow(player, completionSite + "-completion-pre",
            "cachedMain=%s cachedOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f liveMain=%s liveOff=%s",
            HandSwapDebugLogger.describeStack(previousMainHand),
            HandSwapDebugLogger.describeStack(previousOffHand),
            mainHandHeight,
            oMainHandHeight,
            offHandHeight,
            oOffHandHeight,
            HandSwapDebugLogger.describeStack(currentMainHand),
            HandSwapDebugLogger.describeStack(currentOffHand));

        pointblank$applyCompletedHandVisual(player, completionSite, true,
            currentMainHand, previousMainHand, previousOffHand);
        pointblank$applyCompletedHandVisual(player, completionSite, false,
            currentOffHand, previousOffHand, previousMainHand);
        HandSwapDebugLogger.log(player, completionSite + "-completion-post",
            "cachedMain=%s cachedOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f",
            HandSwapDebugLogger.describeStack(mainHandItem),
            HandSwapDebugLogger.describeStack(offHandItem),
            mainHandHeight,
            oMainHandHeight,
            offHandHeight,
            oOffHandHeight);
    }

    /**
     * Caches an empty main hand at height 0 once a swap ends with nothing in that hand; the before
     * and after states go to the debug logger.
     */
    private void pointblank$applyCompletedMainHandEmptyVisual(LocalPlayer player, String completionSite) {
        HandSwapDebugLogger.beginWindow(player, completionSite + "-main-empty-completion-pre",
            "cachedMain=%s cachedOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f",
            HandSwapDebugLogger.describeStack(mainHandItem),
            HandSwapDebugLogger.describeStack(offHandItem),
            mainHandHeight,
            oMainHandHeight,
            offHandHeight,
            oOffHandHeight);

        pointblank$setHandVisual(true, ItemStack.EMPTY, 0.0F);
        HandSwapDebugLogger.log(player, completionSite + "-main-empty-completion-post",
            "cachedMain=%s mainH=%.3f oldMainH=%.3f",
            HandSwapDebugLogger.describeStack(mainHandItem),
            mainHandHeight,
            oMainHandHeight);
    }

    /**
     * Caches the new non-mod main stack at height 0, so it is revealed from the bottom instead of
     * appearing fully raised.
     */
    private void pointblank$applyCompletedMainHandNonItemExtraVisual(
        LocalPlayer player,
        String completionSite,
        ItemStack currentMainHand
    ) {
        HandSwapDebugLogger.beginWindow(player, completionSite + "-main-non-item-extra-completion-pre",
            "cachedMain=%s currentMain=%s mainH=%.3f oldMainH=%.3f",
            HandSwapDebugLogger.describeStack(mainHandItem),
            HandSwapDebugLogger.describeStack(currentMainHand),
            mainHandHeight,
            oMainHandHeight);

        pointblank$setHandVisual(true, currentMainHand, 0.0F);
        HandSwapDebugLogger.log(player, completionSite + "-main-non-item-extra-completion-post",
            "cachedMain=%s mainH=%.3f oldMainH=%.3f",
            HandSwapDebugLogger.describeStack(mainHandItem),
            mainHandHeight,
            oMainHandHeight);
    }

    /**
     * Chooses one hand's height after an offhand swap. Mod items go straight to 1. Other items go
     * to 0 only if they came from the other hand and vanilla would not replace them instantly. For
     * example, a sword moved from main to offhand matches prevOpposite; if instant replace is
     * false, it is cached at 0 and rises.
     */
    private void pointblank$applyCompletedHandVisual(
        LocalPlayer player,
        String completionSite,
        boolean mainHand,
        ItemStack currentHand,
        ItemStack previousSameHand,
        ItemStack previousOppositeHand
    ) {
        // Nulls are treated as empty, so the comparisons and the vanilla check always get real
        // stacks.
        ItemStack resolvedCurrentHand = currentHand != null ? currentHand : ItemStack.EMPTY;
        ItemStack resolvedPreviousSameHand = previousSameHand != null ? previousSameHand : ItemStack.EMPTY;
        ItemStack resolvedPreviousOppositeHand = previousOppositeHand != null ? previousOppositeHand : ItemStack.EMPTY;

        if (resolvedCurrentHand.getItem() instanceof ItemExtra) {
            HandSwapDebugLogger.log(player, completionSite + "-completion-decision",
                "hand=%s current=%s prevSame=%s prevOpposite=%s instantReplace=%s movedFromOpposite=%s animateReveal=%s appliedHeight=1.000 itemExtra=true",
                mainHand ? "main" : "off",
                HandSwapDebugLogger.describeStack(resolvedCurrentHand),
                HandSwapDebugLogger.describeStack(resolvedPreviousSameHand),
                HandSwapDebugLogger.describeStack(resolvedPreviousOppositeHand),
                this.shouldInstantlyReplaceVisibleItem(resolvedPreviousSameHand, resolvedCurrentHand),
                false,
                false);
            // The instant-replace value above is computed only for the log; a mod item is shown
            // fully raised either way.
            pointblank$setHandVisual(mainHand, resolvedCurrentHand, 1.0F);
            return;
        }

        // An item that came over from the other hand is revealed from the bottom unless vanilla swaps it instantly
        boolean movedFromOppositeHand = !resolvedCurrentHand.isEmpty()
            && pointblank$matchesStack(resolvedPreviousOppositeHand, resolvedCurrentHand);
        boolean shouldInstantlyReplace = this.shouldInstantlyReplaceVisibleItem(resolvedPreviousSameHand, resolvedCurrentHand);
        boolean shouldAnimateReveal = movedFromOppositeHand && !shouldInstantlyReplace;
        float targetHeight = shouldAnimateReveal ? 0.0F : 1.0F;

        HandSwapDebugLogger.log(player, completionSite + "-completion-decision",
            "hand=%s current=%s prevSame=%s prevOpposite=%s instantReplace=%s movedFromOpposite=%s animateReveal=%s appliedHeight=%.3f itemExtra=false",
            mainHand ? "main" : "off",
            HandSwapDebugLogger.describeStack(resolvedCurrentHand),
            HandSwapDebugLogger.describeStack(resolvedPreviousSameHand),
            HandSwapDebugLogger.describeStack(resolvedPreviousOppositeHand),
            shouldInstantlyReplace,
            movedFromOppositeHand,
            shouldAnimateReveal,
            targetHeight);

        pointblank$setHandVisual(mainHand, resolvedCurrentHand, targetHeight);
    }

    /**
     * Writes both current and previous height, so interpolation has nothing to blend and the next
     * frame shows exactly this height.
     */
    private void pointblank$setHandVisual(boolean mainHand, ItemStack itemStack, float height) {
        if (mainHand) {
            mainHandItem = itemStack;
            mainHandHeight = height;
            oMainHandHeight = height;
        } else {
            offHandItem = itemStack;
            offHandHeight = height;
            oOffHandHeight = height;
        }
    }

    // Compares by gun stack id when both stacks have one, otherwise by item and components
    private static boolean pointblank$matchesStack(ItemStack first, ItemStack second) {
        // The same reference counts as a match, including two nulls.
        if (first == second) {
            return true;
        }
        // Otherwise an empty or null stack never matches, so two distinct empty stacks compare
        // unequal.
        if (first == null || second == null || first.isEmpty() || second.isEmpty()) {
            return false;
        }
        UUID firstId = GunItem.getItemStackId(first);
        UUID secondId = GunItem.getItemStackId(second);
        // When only one side has a gun id, the check falls through to the item-and-components
        // comparison.
        if (firstId != null && secondId != null) {
            return Objects.equals(firstId, secondId);
        }
        return ItemStack.isSameItemSameComponents(first, second);
    }
}
