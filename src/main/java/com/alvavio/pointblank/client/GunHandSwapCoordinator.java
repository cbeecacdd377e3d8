/*
 * Runs at most one client-side gun hand swap at a time: it puts the outgoing gun into the HIDDEN
 * fire state before the held items change, waiting first for a reload or shot to end when needed.
 * It then either applies a queued hotbar slot or sends the vanilla swap-with-offhand packet and
 * watches the inventory until the swap shows up. All state lives in the single volatile activeSwap
 * session, keyed by the player's entity id. The arm methods create a session only when none is
 * active, and the poll methods (pollCompletedMainHandSwap, advanceOffhandSwap) advance it over
 * repeated calls and clear it when it finishes or fails. recoverStaleSwap drops a stuck session,
 * and the query methods let rendering and input code see the outgoing guns while a session runs.
 */
package com.alvavio.pointblank.client;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.client.debug.HandSwapDebugLogger;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.network.AimingChangeRequestPacket;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class GunHandSwapCoordinator {

    /**
     * Two seconds expressed in nanoseconds. recoverStaleSwap drops a session only once its hide
     * end time is at least this far in the past. For example, with the hide ending at time T and
     * now at T + 2.5 s, the difference of 2.5e9 ns is not below 2e9, so the session is recovered.
     */
    private static final long STALE_SWAP_GRACE_NANOS = 2_000_000_000L;

    /**
     * pollCompletedMainHandSwap finishes only MAIN_HAND_SLOT_SWAP sessions. advanceOffhandSwap
     * finishes the other two kinds.
     */
    private enum SwapKind {
        MAIN_HAND_SLOT_SWAP,
        DUAL_HAND_DELAYED_SWAP,
        SINGLE_GUN_OFFHAND_SWAP
    }

    /**
     * Stages move forward only, from WAITING_FOR_RELOAD_COMPLETION to HIDING to
     * AWAITING_SERVER_SWAP. Only advanceOffhandSwap sets AWAITING_SERVER_SWAP, so main-hand slot
     * sessions end straight from HIDING.
     */
    private enum SwapStage {
        WAITING_FOR_RELOAD_COMPLETION,
        HIDING,
        AWAITING_SERVER_SWAP
    }

    /**
     * Outcome of readying one outgoing gun for a hand swap. WAITING_FOR_RELOAD_COMPLETION makes
     * the session start with no hide end time (zero) until the reload is over.
     */
    private enum HidePreparationResult {
        READY,
        WAITING_FOR_RELOAD_COMPLETION,
        FAILED
    }

    private static final GunHandSwapCoordinator INSTANCE = new GunHandSwapCoordinator();

    /**
     * A single session shared by all players. getActiveSwap hides a session that belongs to a
     * different entity id, so callers see it as no swap. Readers copy the field into a local
     * before checking it, so that one call works on a single consistent session.
     */
    @Nullable
    private volatile SwapSession activeSwap;

    private GunHandSwapCoordinator() {
    }

    public static GunHandSwapCoordinator getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the session outright. Gun fire states are left as they are and no packet is sent.
     */
    public void clear() {
        this.activeSwap = null;
    }

    /**
     * Returns true only when it discarded a session. A session still waiting for a reload has
     * hideEndTimeNanos of zero, and both tests below keep such a session alive no matter how long
     * it waits.
     */
    public boolean recoverStaleSwap(final LocalPlayer player) {
        final SwapSession swap = getActiveSwap(player);
        if (swap == null) {
            return false;
        }

        if (swap.stage == SwapStage.WAITING_FOR_RELOAD_COMPLETION || swap.hideEndTimeNanos <= 0L) {
            return false;
        }

        final long now = System.nanoTime();
        // Uses subtraction rather than a direct comparison of the two values, so the elapsed time
        // stays correct even if nanoTime values are negative or wrap.
        if ((now - swap.hideEndTimeNanos) < STALE_SWAP_GRACE_NANOS) {
            return false;
        }

        HandSwapDebugLogger.beginWindow(
                player,
                "HandSwap-staleRecovery",
                "kind=%s stage=%s outgoingMain=%s outgoingOff=%s liveMain=%s liveOff=%s",
                swap.kind,
                swap.stage,
                HandSwapDebugLogger.describeContext(swap.outgoingMainContext),
                HandSwapDebugLogger.describeContext(swap.outgoingOffhandContext),
                HandSwapDebugLogger.describeStack(player.getMainHandItem()),
                HandSwapDebugLogger.describeStack(player.getOffhandItem()));

        this.activeSwap = null;
        return true;
    }

    /**
     * Used after the selected slot has already changed while the old gun is still drawn.
     * visibleMainHand is the gun still shown, currentMainHand is the new item, and outgoingSlot is
     * where the shown gun sits. The method hides the gun immediately and then opens a non-deferred
     * main-hand session.
     */
    public boolean armMainHandSwap(final LocalPlayer player,
                                   final ItemStack visibleMainHand,
                                   final ItemStack currentMainHand,
                                   final int outgoingSlot) {
        if (player == null || outgoingSlot < 0 || hasActiveSwap(player)) {
            return false;
        }

        // Only feeds the debug log below and has no effect on the decision.
        final boolean destinationIsEmpty = currentMainHand.isEmpty();
        // If the shown stack and the live stack are the same gun, no slot change happened and
        // there is nothing to hide.
        if (!(visibleMainHand.getItem() instanceof GunItem) || matchesStack(visibleMainHand, currentMainHand)) {
            return false;
        }

        // Checks the bounds before calling getItem, and requires that the shown gun still sits in
        // its old slot, since its state is looked up by that slot.
        if (outgoingSlot >= player.getInventory().getContainerSize() || !matchesStack(visibleMainHand, player.getInventory().getItem(outgoingSlot))) {
            return false;
        }

        final GunClientState outgoingState = GunClientState.getState(player, visibleMainHand, outgoingSlot, false);
        if (outgoingState == null) {
            return false;
        }

        final GunItem.OperableGunContext outgoingContext = new GunItem.OperableGunContext(visibleMainHand, InteractionHand.MAIN_HAND, outgoingSlot, false);
        // Releases trigger and aim, then starts the hide. The arm fails unless the state ends up
        // HIDING or HIDDEN, because a non-deferred session cannot wait for a reload.
        final boolean readyForHideSwap = resetOutgoingState(player, outgoingContext, outgoingState);
        if (!readyForHideSwap) {
            HandSwapDebugLogger.log(
                    player,
                    "MainHandSlotSwap-armRejected",
                    "outgoing=%s state=%s",
                    HandSwapDebugLogger.describeContext(outgoingContext),
                    HandSwapDebugLogger.describeState(outgoingState));
            return false;
        }

        HandSwapDebugLogger.beginWindow(
                player,
                "MainHandSlotSwap-arm",
                "outgoing=%s visibleMain=%s currentMain=%s outgoingSlot=%d destinationEmpty=%s",
                HandSwapDebugLogger.describeContext(outgoingContext),
                HandSwapDebugLogger.describeStack(visibleMainHand),
                HandSwapDebugLogger.describeStack(currentMainHand),
                outgoingSlot,
                destinationIsEmpty);
        // hasActiveSwap was already checked above, so the repeat check in startMainHandSwap passes
        // and the session starts with the hide duration measured from now.
        return startMainHandSwap(player, outgoingContext, outgoingState);
    }

    /**
     * Returns true when the slot press was taken over: a new deferred swap was queued, or an
     * existing one was updated or cancelled. False means nothing was queued, either because the
     * target is not a hotbar slot or because the held gun is not mid-reload or mid-fire.
     */
    public boolean tryQueueDeferredMainHandSlotChange(final LocalPlayer player, final int targetSlot) {
        if (player == null || !Inventory.isHotbarSlot(targetSlot)) {
            return false;
        }

        final SwapSession swap = getActiveSwap(player);
        // For a deferred session, each further press either replaces the queued slot or cancels
        // the session. For example, with the gun in slot 2, pressing 5 queues 5, pressing 7
        // changes the queue to 7, and pressing 2 while still waiting cancels.
        if (isDeferredMainHandSwap(swap)) {
            // Cancelling is only possible before the hide starts. Once the stage is HIDING, the
            // press falls through and just records the new target.
            if (swap.stage == SwapStage.WAITING_FOR_RELOAD_COMPLETION && targetSlot == swap.outgoingSlot) {
                final GunClientState outgoingState = GunClientState.getState(player, swap.outgoingMainContext.itemStack(), swap.outgoingSlot, false);
                // Withdraws the hide request only when no hide has begun yet. A gun that is
                // already HIDING or HIDDEN is left that way.
                if (outgoingState != null && !isStateHidingOrHidden(outgoingState)) {
                    outgoingState.cancelHideForSwap();
                }

                HandSwapDebugLogger.beginWindow(
                        player,
                        "MainHandSlotSwap-cancelDeferred",
                        "outgoing=%s targetSlot=%d liveMain=%s",
                        HandSwapDebugLogger.describeContext(swap.outgoingMainContext),
                        targetSlot,
                        HandSwapDebugLogger.describeStack(player.getMainHandItem()));
                this.activeSwap = null;
                return true;
            }

            // When the stage is HIDING and the target equals the current slot, completion finds
            // pending equal to selected and skips setSelectedSlot, so the player stays in place.
            swap.pendingSelectedSlot = targetSlot;
            HandSwapDebugLogger.log(
                    player,
                    "MainHandSlotSwap-updateDeferred",
                    "outgoing=%s pendingSelectedSlot=%d stage=%s",
                    HandSwapDebugLogger.describeContext(swap.outgoingMainContext),
                    targetSlot,
                    swap.stage);
            return true;
        }

        // A non-deferred or offhand session is in progress, so slot changes are not queued on top
        // of it.
        if (hasActiveSwap(player)) {
            return false;
        }

        GunItem.OperableGunContext outgoingContext = GunItem.resolveMainHandGunContext(player);
        // Selecting the slot that already holds the gun is not a swap.
        if (outgoingContext == null || targetSlot == outgoingContext.slotIndex()) {
            return false;
        }

        final ItemStack outgoingStack = outgoingContext.itemStack();
        if (!(outgoingStack.getItem() instanceof GunItem)) {
            return false;
        }

        final GunClientState outgoingState = GunClientState.getState(
                player,
                outgoingStack,
                outgoingContext.slotIndex(),
                outgoingContext.offhand());

        // Only guns in a listed reload or fire state are deferred. Any other state returns false
        // here.
        final boolean deferredReloadHide = isDeferredReloadHideCandidate(outgoingState);
        final boolean deferredFireHide = isDeferredFireHideCandidate(outgoingState);
        if (!deferredReloadHide && !deferredFireHide) {
            return false;
        }

        // Releases the trigger and aim in both the reload and fire cases, before any hide request.
        prepareOutgoingStateForSwap(player, outgoingContext, outgoingState);

        // Non-iterative reload states must accept the hide request up front or the deferral is
        // refused. Iterative reload states and fire states skip the request, and
        // pollCompletedMainHandSwap starts their hide itself once the reload or fire states are
        // over.
        if (deferredReloadHide
                && !isIterativeReloadDeferredSlotSwapState(outgoingState)
                && !outgoingState.requestHideForSwap(player, outgoingStack)) {
            return false;
        }

        // The deferred session stores the gun's own slot as outgoingSlot, a hide end time of zero
        // (not scheduled yet), and the target slot as pendingSelectedSlot. The selected slot
        // itself is not changed yet.
        this.activeSwap = new SwapSession(
                player.getId(),
                SwapKind.MAIN_HAND_SLOT_SWAP,
                outgoingContext,
                null,
                true,
                outgoingContext.slotIndex(),
                0L,
                targetSlot,
                SwapStage.WAITING_FOR_RELOAD_COMPLETION,
                null);

        HandSwapDebugLogger.beginWindow(
                player,
                "MainHandSlotSwap-armDeferred",
                "outgoing=%s pendingSelectedSlot=%d state=%s",
                HandSwapDebugLogger.describeContext(outgoingContext),
                targetSlot,
                HandSwapDebugLogger.describeState(outgoingState));
        return true;
    }

    /**
     * Opens a non-deferred main-hand session with the hide ending hideDurationMillis after now.
     * For example, 300 ms gives now + 300_000_000 ns. The method does not change the gun state.
     * Completion still waits for the state to reach HIDDEN.
     */
    public boolean startMainHandSwap(final LocalPlayer player,
                                     final GunItem.OperableGunContext outgoingContext,
                                     final GunClientState outgoingState) {
        if (player == null || outgoingContext == null || outgoingState == null || hasActiveSwap(player)) {
            return false;
        }

        // Off-hand contexts are refused, because this session kind tracks only the main-hand gun.
        if (outgoingContext.offhand() || outgoingContext.hand() != InteractionHand.MAIN_HAND) {
            return false;
        }

        final ItemStack outgoingStack = outgoingContext.itemStack();
        if (!(outgoingStack.getItem() instanceof GunItem)) {
            return false;
        }

        final long hideDurationMillis = getHideDurationMillis(player, outgoingContext, outgoingState);

        // pendingSelectedSlot is -1, which is not a hotbar slot, so completion never changes the
        // selected slot for this session.
        this.activeSwap = new SwapSession(
                player.getId(),
                SwapKind.MAIN_HAND_SLOT_SWAP,
                outgoingContext,
                null,
                false,
                outgoingContext.slotIndex(),
                System.nanoTime() + hideDurationMillis * 1_000_000L,
                -1,
                SwapStage.HIDING,
                null);
        return true;
    }

    /**
     * Swaps two guns between the hands. It requires a gun in each hand and a main gun that may go
     * in the off hand, and it prepares both guns for hiding before opening one session for the
     * pair.
     */
    public boolean beginDelayedDualHandSwap(final LocalPlayer player) {
        if (player == null || hasActiveSwap(player) || !GunItem.hasGunsInMainAndAltSlots(player)) {
            return false;
        }

        final GunItem.OperableGunContext outgoingMainContext = GunItem.resolveMainHandGunContext(player);
        final GunItem.OperableGunContext outgoingOffhandContext = GunItem.resolveOffhandGunContext(player);
        if (outgoingMainContext == null || outgoingOffhandContext == null) {
            return false;
        }

        final ItemStack mainStack = outgoingMainContext.itemStack();
        final ItemStack offhandStack = outgoingOffhandContext.itemStack();
        if (!(mainStack.getItem() instanceof GunItem)
                || !(offhandStack.getItem() instanceof GunItem)
                || !GunItem.canBePlacedInOffhand(mainStack)) {
            return false;
        }

        final GunClientState outgoingMainState = GunClientState.getState(
                player,
                mainStack,
                outgoingMainContext.slotIndex(),
                outgoingMainContext.offhand());
        final GunClientState outgoingOffhandState = GunClientState.getState(
                player,
                offhandStack,
                outgoingOffhandContext.slotIndex(),
                outgoingOffhandContext.offhand());
        if (outgoingMainState == null || outgoingOffhandState == null) {
            return false;
        }

        // Both guns are prepared before either result is checked, so both have their trigger and
        // aim released even when the arm is rejected.
        final HidePreparationResult mainHidePreparation = prepareOutgoingStateForHandSwap(player, outgoingMainContext, outgoingMainState);
        final HidePreparationResult offhandHidePreparation = prepareOutgoingStateForHandSwap(player, outgoingOffhandContext, outgoingOffhandState);
        if (mainHidePreparation == HidePreparationResult.FAILED || offhandHidePreparation == HidePreparationResult.FAILED) {
            HandSwapDebugLogger.log(
                    player,
                    "DelayedDualSwap-armRejected",
                    "mainResult=%s offhandResult=%s mainState=%s offhandState=%s",
                    mainHidePreparation,
                    offhandHidePreparation,
                    HandSwapDebugLogger.describeState(outgoingMainState),
                    HandSwapDebugLogger.describeState(outgoingOffhandState));
            return false;
        }

        final long mainHideDurationMillis = getHideDurationMillis(player, outgoingMainContext, outgoingMainState);
        final long offhandHideDurationMillis = getHideDurationMillis(player, outgoingOffhandContext, outgoingOffhandState);
        // The pair waits for the slower gun. For example, hide times of 250 ms and 400 ms give 400
        // ms.
        final long hideDurationMillis = Math.max(mainHideDurationMillis, offhandHideDurationMillis);

        // If either gun must finish a reload first, the whole session waits with an end time of
        // zero. advanceDeferredOffhandSwapHide moves it to HIDING once both are hiding.
        final boolean waitingForReloadCompletion = mainHidePreparation == HidePreparationResult.WAITING_FOR_RELOAD_COMPLETION
                || offhandHidePreparation == HidePreparationResult.WAITING_FOR_RELOAD_COMPLETION;

        this.activeSwap = new SwapSession(
                player.getId(),
                SwapKind.DUAL_HAND_DELAYED_SWAP,
                outgoingMainContext,
                outgoingOffhandContext,
                false,
                outgoingMainContext.slotIndex(),
                waitingForReloadCompletion ? 0L : System.nanoTime() + hideDurationMillis * 1_000_000L,
                -1,
                waitingForReloadCompletion ? SwapStage.WAITING_FOR_RELOAD_COMPLETION : SwapStage.HIDING,
                null);
        HandSwapDebugLogger.beginWindow(
                player,
                waitingForReloadCompletion ? "DelayedDualSwap-armDeferred" : "DelayedDualSwap-arm",
                "outgoingMain=%s outgoingOff=%s mainResult=%s offhandResult=%s",
                HandSwapDebugLogger.describeContext(outgoingMainContext),
                HandSwapDebugLogger.describeContext(outgoingOffhandContext),
                mainHidePreparation,
                offhandHidePreparation);
        return true;
    }

    /**
     * Returns true when the key press is consumed: a session is already running, the main gun is
     * barred from the off hand, or a swap was started. It returns false only when no swap could be
     * armed.
     */
    public boolean handleOffhandSwapKey(final LocalPlayer player) {
        if (player == null) {
            return false;
        }

        // A second press while a swap runs is swallowed instead of starting or queueing another.
        if (hasActiveSwap(player)) {
            return true;
        }

        GunItem.OperableGunContext mainContext = GunItem.resolveMainHandGunContext(player);
        if (mainContext != null && !GunItem.canBePlacedInOffhand(mainContext.itemStack())) {
            HandSwapDebugLogger.beginWindow(
                    player,
                    "OffhandSwap-blockedInvalidMain",
                    "main=%s liveMain=%s liveOff=%s",
                    HandSwapDebugLogger.describeContext(mainContext),
                    HandSwapDebugLogger.describeStack(player.getMainHandItem()),
                    HandSwapDebugLogger.describeStack(player.getOffhandItem()));
            return true;
        }

        // The two-gun swap is tried first. When it does not arm, the one-gun path runs, and that
        // path also declines when both hands hold guns.
        if (beginDelayedDualHandSwap(player)) {
            return true;
        }

        return beginSingleGunOffhandSwap(player);
    }

    /**
     * Handles a gun in exactly one hand. It hides that gun, stores its context in
     * outgoingMainContext whichever hand it came from, and records the opposite hand as
     * destinationHand. Guns in both hands, or in neither, return false.
     */
    private boolean beginSingleGunOffhandSwap(final LocalPlayer player) {
        if (player == null || hasActiveSwap(player)) {
            return false;
        }

        final GunItem.OperableGunContext mainContext = GunItem.resolveMainHandGunContext(player);
        final GunItem.OperableGunContext offhandContext = GunItem.resolveOffhandGunContext(player);

        // Moves a main-hand gun into an off hand that holds no gun. handleOffhandSwapKey has
        // already checked that this gun may be placed in the off hand.
        if (mainContext != null && offhandContext == null) {
            final GunClientState outgoingState = GunClientState.getState(
                    player,
                    mainContext.itemStack(),
                    mainContext.slotIndex(),
                    mainContext.offhand());
            if (outgoingState == null) {
                return false;
            }

            final HidePreparationResult hidePreparation = prepareOutgoingStateForHandSwap(player, mainContext, outgoingState);
            if (hidePreparation == HidePreparationResult.FAILED) {
                HandSwapDebugLogger.log(
                        player,
                        "SingleGunOffhandSwap-armRejected",
                        "context=%s state=%s",
                        HandSwapDebugLogger.describeContext(mainContext),
                        HandSwapDebugLogger.describeState(outgoingState));
                return false;
            }

            final long hideDurationMillis = getHideDurationMillis(player, mainContext, outgoingState);
            // The session start follows the preparation result. If the gun is waiting for a
            // reload, the hide end is zero and the stage is WAITING_FOR_RELOAD_COMPLETION;
            // otherwise the hide ends hideDurationMillis from now.
            this.activeSwap = new SwapSession(
                    player.getId(),
                    SwapKind.SINGLE_GUN_OFFHAND_SWAP,
                    mainContext,
                    null,
                    false,
                    mainContext.slotIndex(),
                    hidePreparation == HidePreparationResult.WAITING_FOR_RELOAD_COMPLETION
                            ? 0L
                            : System.nanoTime() + hideDurationMillis * 1_000_000L,
                    -1,
                    hidePreparation == HidePreparationResult.WAITING_FOR_RELOAD_COMPLETION
                            ? SwapStage.WAITING_FOR_RELOAD_COMPLETION
                            : SwapStage.HIDING,
                    InteractionHand.OFF_HAND);
            HandSwapDebugLogger.beginWindow(
                    player,
                    hidePreparation == HidePreparationResult.WAITING_FOR_RELOAD_COMPLETION
                            ? "SingleGunOffhandSwap-armDeferred"
                            : "SingleGunOffhandSwap-arm",
                    "destination=%s outgoing=%s result=%s",
                    InteractionHand.OFF_HAND,
                    HandSwapDebugLogger.describeContext(mainContext),
                    hidePreparation);
            return true;
        }

        // Moves an off-hand gun into a main hand that holds no gun. The off-hand context is still
        // stored as outgoingMainContext, and its hand() value tells the two directions apart
        // later.
        if (offhandContext != null && mainContext == null) {
            final GunClientState outgoingState = GunClientState.getState(
                    player,
                    offhandContext.itemStack(),
                    offhandContext.slotIndex(),
                    offhandContext.offhand());
            if (outgoingState == null) {
                return false;
            }

            final HidePreparationResult hidePreparation = prepareOutgoingStateForHandSwap(player, offhandContext, outgoingState);
            if (hidePreparation == HidePreparationResult.FAILED) {
                HandSwapDebugLogger.log(
                        player,
                        "SingleGunOffhandSwap-armRejected",
                        "context=%s state=%s",
                        HandSwapDebugLogger.describeContext(offhandContext),
                        HandSwapDebugLogger.describeState(outgoingState));
                return false;
            }

            final long hideDurationMillis = getHideDurationMillis(player, offhandContext, outgoingState);
            this.activeSwap = new SwapSession(
                    player.getId(),
                    SwapKind.SINGLE_GUN_OFFHAND_SWAP,
                    offhandContext,
                    null,
                    false,
                    offhandContext.slotIndex(),
                    hidePreparation == HidePreparationResult.WAITING_FOR_RELOAD_COMPLETION
                            ? 0L
                            : System.nanoTime() + hideDurationMillis * 1_000_000L,
                    -1,
                    hidePreparation == HidePreparationResult.WAITING_FOR_RELOAD_COMPLETION
                            ? SwapStage.WAITING_FOR_RELOAD_COMPLETION
                            : SwapStage.HIDING,
                    InteractionHand.MAIN_HAND);
            HandSwapDebugLogger.beginWindow(
                    player,
                    hidePreparation == HidePreparationResult.WAITING_FOR_RELOAD_COMPLETION
                            ? "SingleGunOffhandSwap-armDeferred"
                            : "SingleGunOffhandSwap-arm",
                    "destination=%s outgoing=%s result=%s",
                    InteractionHand.MAIN_HAND,
                    HandSwapDebugLogger.describeContext(offhandContext),
                    hidePreparation);
            return true;
        }

        return false;
    }

    /**
     * Returns true exactly once, on the call that finishes a main-hand slot session and clears it.
     * Every call before that returns false. A deferred session first waits for the reload or fire
     * states to end, then hides the gun, then waits out the hide.
     */
    public boolean pollCompletedMainHandSwap(final LocalPlayer player) {
        final SwapSession swap = getActiveSwap(player);
        if (swap == null || swap.kind != SwapKind.MAIN_HAND_SLOT_SWAP) {
            return false;
        }

        // Looks up the state by the stored stack and slot, so a gun that has left that slot yields
        // null.
        final GunClientState outgoingState = GunClientState.getState(
                player,
                swap.outgoingMainContext.itemStack(),
                swap.outgoingMainContext.slotIndex(),
                false);

        // Handles a deferred session still waiting. If the gun is gone, the session is dropped. If
        // the gun is already hiding, the HIDING stage starts at once. If the gun is still
        // reloading or firing, the call waits. Otherwise this method starts the hide itself.
        if (swap.deferredMainHandSlotSwap && swap.stage == SwapStage.WAITING_FOR_RELOAD_COMPLETION) {
            if (outgoingState == null) {
                this.activeSwap = null;
                return false;
            }

            if (isStateHidingOrHidden(outgoingState)) {
                swap.hideEndTimeNanos = System.nanoTime();
                swap.stage = SwapStage.HIDING;
                HandSwapDebugLogger.log(
                        player,
                        "MainHandSlotSwap-hideAfterReload",
                        "outgoing=%s pendingSelectedSlot=%d state=%s",
                        HandSwapDebugLogger.describeContext(swap.outgoingMainContext),
                        swap.pendingSelectedSlot,
                        HandSwapDebugLogger.describeState(outgoingState));
            } else if (outgoingState.hasPendingHideAfterReload()
                    || outgoingState.isReloading()
                    || outgoingState.isPreparingReload()
                    || isDeferredFireHideCandidate(outgoingState)) {
                return false;
            } else {
                if (!startImmediateHide(player, swap.outgoingMainContext, outgoingState)) {
                    this.activeSwap = null;
                    return false;
                }

                // An already-HIDDEN gun needs no extra wait. Otherwise the hide cooldown is added
                // to now. For example, 200 ms gives now + 200_000_000 ns.
                final long now = System.nanoTime();
                long hideEndTimeNanos = now;
                if (!isStateHidden(outgoingState)) {
                    hideEndTimeNanos += getHideDurationMillis(player, swap.outgoingMainContext, outgoingState) * 1_000_000L;
                }
                swap.hideEndTimeNanos = hideEndTimeNanos;
                swap.stage = SwapStage.HIDING;
                HandSwapDebugLogger.log(
                        player,
                        "MainHandSlotSwap-hideAfterReload",
                        "outgoing=%s pendingSelectedSlot=%d state=%s",
                        HandSwapDebugLogger.describeContext(swap.outgoingMainContext),
                        swap.pendingSelectedSlot,
                        HandSwapDebugLogger.describeState(outgoingState));
            }
        }

        // Completion needs both the end time to have passed and the gun to be fully HIDDEN. A null
        // state, meaning the gun is no longer found, does not block completion.
        if (swap.stage != SwapStage.HIDING || System.nanoTime() < swap.hideEndTimeNanos) {
            return false;
        }
        if (outgoingState != null && !isStateHidden(outgoingState)) {
            return false;
        }

        // Only deferred sessions change the slot here, because sessions from armMainHandSwap are
        // created after the slot has already moved. The event handler receives the old slot and
        // the new one.
        if (swap.deferredMainHandSlotSwap) {
            int selectedSlot = player.getInventory().getSelectedSlot();
            if (Inventory.isHotbarSlot(swap.pendingSelectedSlot) && swap.pendingSelectedSlot != selectedSlot) {
                player.getInventory().setSelectedSlot(swap.pendingSelectedSlot);
                ClientEventHandler clientEventHandler = ClientEventHandler.getInstance();
                if (clientEventHandler != null) {
                    clientEventHandler.onDeferredMainHandSlotApplied(player, selectedSlot, swap.pendingSelectedSlot);
                }
            }
        }

        this.activeSwap = null;
        return true;
    }

    /**
     * Returns true only on the call that sees the swap finished and clears the session. The packet
     * is sent once, because sending moves the stage to AWAITING_SERVER_SWAP. A missing connection
     * drops the session rather than leaving it waiting.
     */
    public boolean advanceOffhandSwap(final LocalPlayer player,
                                      @Nullable final ItemStack visibleMainHand,
                                      @Nullable final ItemStack visibleOffHand) {
        final SwapSession swap = getActiveSwap(player);
        if (swap == null || (swap.kind != SwapKind.DUAL_HAND_DELAYED_SWAP && swap.kind != SwapKind.SINGLE_GUN_OFFHAND_SWAP)) {
            return false;
        }

        if (swap.kind == SwapKind.SINGLE_GUN_OFFHAND_SWAP) {
            if (swap.stage == SwapStage.WAITING_FOR_RELOAD_COMPLETION) {
                // Returns false while a reload is still running or after the session was dropped.
                // On true, the stage is now HIDING and this same call continues into the check
                // below.
                if (!advanceDeferredOffhandSwapHide(player, swap)) {
                    return false;
                }
            }

            if (swap.stage == SwapStage.HIDING) {
                // Waits until the end time has passed and every outgoing gun is fully HIDDEN, not
                // merely HIDING.
                if (System.nanoTime() < swap.hideEndTimeNanos || !areOutgoingStatesHidden(player, swap)) {
                    return false;
                }

                final Minecraft minecraft = Minecraft.getInstance();
                final ClientPacketListener connection = minecraft.getConnection();
                if (connection == null) {
                    this.activeSwap = null;
                    return false;
                }

                HandSwapDebugLogger.beginWindow(
                        player,
                        "SingleGunOffhandSwap-sendSwapPacket",
                        "destination=%s outgoing=%s visibleMain=%s visibleOff=%s liveMain=%s liveOff=%s",
                        swap.destinationHand,
                        HandSwapDebugLogger.describeContext(swap.outgoingMainContext),
                        HandSwapDebugLogger.describeStack(visibleMainHand),
                        HandSwapDebugLogger.describeStack(visibleOffHand),
                        HandSwapDebugLogger.describeStack(player.getMainHandItem()),
                        HandSwapDebugLogger.describeStack(player.getOffhandItem()));
                // Uses the same fixed position and direction as the vanilla swap-hands key,
                // because that action ignores both.
                connection.send(new ServerboundPlayerActionPacket(
                        ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND,
                        BlockPos.ZERO,
                        Direction.DOWN));
                swap.stage = SwapStage.AWAITING_SERVER_SWAP;
                return false;
            }

            // In AWAITING_SERVER_SWAP, the swap is complete once the destination hand holds the
            // moved gun and that gun reports HIDDEN.
            if (!hasSingleGunSwapCompleted(player, swap)) {
                return false;
            }

            HandSwapDebugLogger.beginWindow(
                    player,
                    "SingleGunOffhandSwap-complete",
                    "destination=%s outgoing=%s liveMain=%s liveOff=%s",
                    swap.destinationHand,
                    HandSwapDebugLogger.describeContext(swap.outgoingMainContext),
                    HandSwapDebugLogger.describeStack(player.getMainHandItem()),
                    HandSwapDebugLogger.describeStack(player.getOffhandItem()));
            this.activeSwap = null;
            return true;
        }

        // Dual-hand sessions use the same wait, hide and send steps as the single-gun path, but
        // complete on a different test.
        if (swap.stage == SwapStage.WAITING_FOR_RELOAD_COMPLETION) {
            if (!advanceDeferredOffhandSwapHide(player, swap)) {
                return false;
            }
        }

        if (swap.stage == SwapStage.HIDING) {
            if (System.nanoTime() < swap.hideEndTimeNanos || !areOutgoingStatesHidden(player, swap)) {
                return false;
            }

            final Minecraft minecraft = Minecraft.getInstance();
            final ClientPacketListener connection = minecraft.getConnection();
            if (connection == null) {
                this.activeSwap = null;
                return false;
            }

            HandSwapDebugLogger.beginWindow(
                    player,
                    "DelayedDualSwap-sendSwapPacket",
                    "outgoingMain=%s outgoingOff=%s visibleMain=%s visibleOff=%s",
                    HandSwapDebugLogger.describeContext(swap.outgoingMainContext),
                    HandSwapDebugLogger.describeContext(swap.outgoingOffhandContext),
                    HandSwapDebugLogger.describeStack(player.getMainHandItem()),
                    HandSwapDebugLogger.describeStack(player.getOffhandItem()));
            connection.send(new ServerboundPlayerActionPacket(
                    ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND,
                    BlockPos.ZERO,
                    Direction.DOWN));
            swap.stage = SwapStage.AWAITING_SERVER_SWAP;
            return false;
        }

        // Dual sessions always store an off-hand context. If it is missing, the session cannot be
        // checked and is dropped.
        if (swap.outgoingOffhandContext == null) {
            this.activeSwap = null;
            return false;
        }

        // The swap counts as done only when both hands show the exchanged guns, matched by stack
        // id or by components.
        boolean inventorySwapped = matchesStack(player.getMainHandItem(), swap.outgoingOffhandContext.itemStack())
                && matchesStack(player.getOffhandItem(), swap.outgoingMainContext.itemStack());
        if (!inventorySwapped) {
            return false;
        }

        this.activeSwap = null;
        return true;
    }

    public boolean hasActiveSwap(final Player player) {
        return getActiveSwap(player) != null;
    }

    public boolean hasActiveMainHandSwap(final Player player) {
        final SwapSession swap = getActiveSwap(player);
        return swap != null && swap.kind == SwapKind.MAIN_HAND_SLOT_SWAP;
    }

    public boolean hasActiveDualHandSwap(final Player player) {
        final SwapSession swap = getActiveSwap(player);
        return swap != null && swap.kind == SwapKind.DUAL_HAND_DELAYED_SWAP;
    }

    public boolean hasActiveOffhandSwap(final Player player) {
        final SwapSession swap = getActiveSwap(player);
        return swap != null && (swap.kind == SwapKind.DUAL_HAND_DELAYED_SWAP || swap.kind == SwapKind.SINGLE_GUN_OFFHAND_SWAP);
    }

    /**
     * Returns the hand that had no gun when the single-gun swap began, which is the opposite of
     * the gun's starting hand. Other session kinds return null.
     */
    @Nullable
    public InteractionHand getSingleGunOffhandSwapNonGunSourceHand(final Player player) {
        final SwapSession swap = getActiveSwap(player);
        if (swap == null || swap.kind != SwapKind.SINGLE_GUN_OFFHAND_SWAP) {
            return null;
        }
        return swap.outgoingMainContext.hand() == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }


    /**
     * Any active session of any kind blocks actions. The main-hand variant currently gives the
     * same answer.
     */
    public boolean blocksActions(final Player player) {
        return hasActiveSwap(player);
    }

    public boolean blocksMainHandActions(final Player player) {
        return blocksActions(player);
    }

    /**
     * Only main-hand slot sessions override rendering, so the old gun stays drawn while the live
     * slot already holds something else.
     */
    @Nullable
    public ItemStack getMainHandRenderOverride(final Player player) {
        final SwapSession swap = getRenderOverrideSwap(player);
        return swap != null ? swap.outgoingMainContext.itemStack() : null;
    }

    @Nullable
    public ItemStack getOffHandRenderOverride(final Player player) {
        final SwapSession swap = getRenderOverrideSwap(player);
        return swap != null && swap.outgoingOffhandContext != null ? swap.outgoingOffhandContext.itemStack() : null;
    }

    /**
     * Main-hand slot and dual-hand sessions expose their stored contexts. Single-gun sessions
     * expose nothing here.
     */
    @Nullable
    public GunItem.OperableGunContext getVisibleMainHandContext(final Player player) {
        final SwapSession swap = getVisibleContextSwap(player);
        return swap != null ? swap.outgoingMainContext : null;
    }

    @Nullable
    public GunItem.OperableGunContext getVisibleOffhandContext(final Player player) {
        final SwapSession swap = getVisibleContextSwap(player);
        return swap != null ? swap.outgoingOffhandContext : null;
    }

    /**
     * Returns the stored main-hand context only when the given display context is the player's
     * first-person main-hand one.
     */
    @Nullable
    public GunItem.OperableGunContext getVisibleMainHandContext(final Player player,
                                                                @Nullable final ItemDisplayContext perspective) {
        if (player == null || perspective == null) {
            return null;
        }
        final ItemDisplayContext mainPerspective = GunItem.getFirstPersonDisplayContext(player, InteractionHand.MAIN_HAND);
        return perspective == mainPerspective ? getVisibleMainHandContext(player) : null;
    }

    /**
     * Maps the first-person display context of each hand to the stored context for that hand. Any
     * other perspective, such as a third-person one, gives null.
     */
    @Nullable
    public GunItem.OperableGunContext getVisibleContext(final Player player,
                                                        @Nullable final ItemDisplayContext perspective) {
        if (player == null || perspective == null) {
            return null;
        }

        final ItemDisplayContext mainPerspective = GunItem.getFirstPersonDisplayContext(player, InteractionHand.MAIN_HAND);
        if (perspective == mainPerspective) {
            return getVisibleMainHandContext(player);
        }

        final ItemDisplayContext offhandPerspective = GunItem.getFirstPersonDisplayContext(player, InteractionHand.OFF_HAND);
        if (perspective == offhandPerspective) {
            return getVisibleOffhandContext(player);
        }

        return null;
    }


    /**
     * Dual sessions are always resolved by perspective. Otherwise the passed stack is matched
     * against the stored guns first, so a main-hand slot session can find its outgoing gun even
     * when it is rendered from another perspective. Empty or unmatched stacks fall back to
     * perspective.
     */
    @Nullable
    public GunItem.OperableGunContext getVisibleContext(final Player player,
                                                        @Nullable final ItemStack itemStack,
                                                        @Nullable final ItemDisplayContext perspective) {
        if (player == null) {
            return null;
        }

        final SwapSession swap = getVisibleContextSwap(player);
        if (swap == null) {
            return null;
        }

        if (swap.kind == SwapKind.DUAL_HAND_DELAYED_SWAP) {
            return getVisibleContext(player, perspective);
        }

        if (itemStack == null || itemStack.isEmpty()) {
            return getVisibleContext(player, perspective);
        }

        if (matchesStack(itemStack, swap.outgoingMainContext.itemStack())) {
            return swap.outgoingMainContext;
        }

        if (swap.outgoingOffhandContext != null && matchesStack(itemStack, swap.outgoingOffhandContext.itemStack())) {
            return swap.outgoingOffhandContext;
        }

        return getVisibleContext(player, perspective);
    }



    /**
     * Negative cooldowns are clamped to zero, so a hide end time is never earlier than now. For
     * example, -50 gives 0. A stack that is not a gun gives 0.
     */
    private long getHideDurationMillis(final LocalPlayer player,
                                       final GunItem.OperableGunContext outgoingContext,
                                       final GunClientState outgoingState) {
        if (outgoingContext.itemStack().getItem() instanceof GunItem outgoingGun) {
            return Math.max(0L, outgoingGun.getHideCooldownDuration(player, outgoingState, outgoingContext.itemStack()));
        }
        return 0L;
    }

    /**
     * Used only for immediate main-hand swaps. It returns whether the gun ended up HIDING or
     * HIDDEN after the trigger and aim were released.
     */
    private boolean resetOutgoingState(final LocalPlayer player,
                                       final GunItem.OperableGunContext outgoingContext,
                                       final GunClientState outgoingState) {
        prepareOutgoingStateForSwap(player, outgoingContext, outgoingState);

        return startImmediateHide(player, outgoingContext, outgoingState);
    }

    /**
     * The result is read from the state after the attempts, not from their return values. An
     * already hiding gun skips tryHide. If tryHide fails, tryDeactivate is tried, and the swap
     * proceeds only if that leaves the gun hiding.
     */
    private boolean startImmediateHide(final LocalPlayer player,
                                       final GunItem.OperableGunContext outgoingContext,
                                       final GunClientState outgoingState) {
        final boolean alreadyHidden = isStateHidingOrHidden(outgoingState);
        final boolean startedHide = alreadyHidden || outgoingState.tryHide(player, outgoingContext.itemStack());
        if (!startedHide) {
            outgoingState.tryDeactivate(player, outgoingContext.itemStack());
        }

        final boolean readyForHideSwap = isStateHidingOrHidden(outgoingState);
        HandSwapDebugLogger.log(
                player,
                "HandSwap-resetOutgoing",
                "context=%s hiding=%s ready=%s state=%s",
                HandSwapDebugLogger.describeContext(outgoingContext),
                startedHide,
                readyForHideSwap,
                HandSwapDebugLogger.describeState(outgoingState));
        return readyForHideSwap;
    }

    /**
     * An accepted hide request means the gun may still have to finish a reload first, which is
     * reported through hasPendingHideAfterReload. A refused request falls back to an immediate
     * hide, and a gun that cannot start hiding yields FAILED.
     */
    private HidePreparationResult prepareOutgoingStateForHandSwap(final LocalPlayer player,
                                                                 final GunItem.OperableGunContext outgoingContext,
                                                                 final GunClientState outgoingState) {
        prepareOutgoingStateForSwap(player, outgoingContext, outgoingState);

        if (outgoingState.requestHideForSwap(player, outgoingContext.itemStack())) {
            final HidePreparationResult result = outgoingState.hasPendingHideAfterReload()
                    ? HidePreparationResult.WAITING_FOR_RELOAD_COMPLETION
                    : HidePreparationResult.READY;
            HandSwapDebugLogger.log(
                    player,
                    "HandSwap-requestHideForSwap",
                    "context=%s result=%s state=%s",
                    HandSwapDebugLogger.describeContext(outgoingContext),
                    result,
                    HandSwapDebugLogger.describeState(outgoingState));
            return result;
        }
        return startImmediateHide(player, outgoingContext, outgoingState)
                ? HidePreparationResult.READY
                : HidePreparationResult.FAILED;
    }

    /**
     * Rechecks every outgoing gun. Any FAILED drops the session, and any reload still running
     * keeps waiting. Once all guns are hiding, the end time is set to now, so only the HIDDEN
     * check still gates the swap packet. A missing off-hand context counts as READY.
     */
    private boolean advanceDeferredOffhandSwapHide(final LocalPlayer player, final SwapSession swap) {
        final HidePreparationResult mainResult = getHideCompletionResult(player, swap.outgoingMainContext);
        final HidePreparationResult offhandResult = swap.outgoingOffhandContext != null
                ? getHideCompletionResult(player, swap.outgoingOffhandContext)
                : HidePreparationResult.READY;

        if (mainResult == HidePreparationResult.FAILED || offhandResult == HidePreparationResult.FAILED) {
            this.activeSwap = null;
            return false;
        }

        if (mainResult == HidePreparationResult.WAITING_FOR_RELOAD_COMPLETION
                || offhandResult == HidePreparationResult.WAITING_FOR_RELOAD_COMPLETION) {
            return false;
        }

        swap.hideEndTimeNanos = System.nanoTime();
        swap.stage = SwapStage.HIDING;
        HandSwapDebugLogger.log(
                player,
                "OffhandSwap-hideAfterReload",
                "kind=%s outgoingMain=%s outgoingOff=%s",
                swap.kind,
                HandSwapDebugLogger.describeContext(swap.outgoingMainContext),
                HandSwapDebugLogger.describeContext(swap.outgoingOffhandContext));
        return true;
    }

    /**
     * A session with no off-hand gun depends only on the main context.
     */
    private boolean areOutgoingStatesHidden(final LocalPlayer player, final SwapSession swap) {
        if (!isOutgoingStateHidden(player, swap.outgoingMainContext)) {
            return false;
        }

        return swap.outgoingOffhandContext == null || isOutgoingStateHidden(player, swap.outgoingOffhandContext);
    }

    private boolean isOutgoingStateHidden(final LocalPlayer player,
                                          final GunItem.OperableGunContext outgoingContext) {
        return isStateHidden(getOutgoingState(player, outgoingContext));
    }

    /**
     * A gun already hiding is READY, and a gun no longer found is FAILED. A pending or running
     * reload means keep waiting. Any other state, such as a reload that ended without a hide
     * starting, is FAILED.
     */
    private HidePreparationResult getHideCompletionResult(final LocalPlayer player,
                                                          final GunItem.OperableGunContext outgoingContext) {
        final GunClientState outgoingState = getOutgoingState(player, outgoingContext);
        if (isStateHidingOrHidden(outgoingState)) {
            return HidePreparationResult.READY;
        }

        if (outgoingState == null) {
            return HidePreparationResult.FAILED;
        }

        if (outgoingState.hasPendingHideAfterReload()
                || outgoingState.isReloading()
                || outgoingState.isPreparingReload()) {
            return HidePreparationResult.WAITING_FOR_RELOAD_COMPLETION;
        }

        return HidePreparationResult.FAILED;
    }

    /**
     * Returns null when no state exists for that stack, slot and hand.
     */
    @Nullable
    private GunClientState getOutgoingState(final LocalPlayer player,
                                            final GunItem.OperableGunContext outgoingContext) {
        return GunClientState.getState(
                player,
                outgoingContext.itemStack(),
                outgoingContext.slotIndex(),
                outgoingContext.offhand());
    }

    /**
     * Always releases the trigger. It clears aiming only when the gun is aiming, and it tells the
     * server only for main-hand guns, sending the state id and slot with aiming false.
     */
    private void prepareOutgoingStateForSwap(final LocalPlayer player,
                                             final GunItem.OperableGunContext outgoingContext,
                                             final GunClientState outgoingState) {
        outgoingState.setTrigger(false);
        if (outgoingState.isAiming()) {
            outgoingState.setAiming(false);
            if (!outgoingContext.offhand()) {
                Platform.getInstance().getNetworkService().sendToServer(new AimingChangeRequestPacket(
                        outgoingState.getId(),
                        outgoingContext.slotIndex(),
                        false));
            }
        }
    }

    /**
     * Matches the session by entity id and returns null for a null player or a session owned by
     * another id.
     */
    @Nullable
    private SwapSession getActiveSwap(final Player player) {
        final SwapSession swap = this.activeSwap;
        if (player == null || swap == null || swap.playerId != player.getId()) {
            return null;
        }
        return swap;
    }

    /**
     * Only main-hand slot sessions need a render override. Offhand sessions draw whatever the live
     * hands hold.
     */
    @Nullable
    private SwapSession getRenderOverrideSwap(final Player player) {
        final SwapSession swap = getActiveSwap(player);
        return swap != null && swap.kind == SwapKind.MAIN_HAND_SLOT_SWAP ? swap : null;
    }

    @Nullable
    private SwapSession getVisibleContextSwap(final Player player) {
        final SwapSession swap = getActiveSwap(player);
        if (swap == null) {
            return null;
        }

        if (swap.kind == SwapKind.MAIN_HAND_SLOT_SWAP || swap.kind == SwapKind.DUAL_HAND_DELAYED_SWAP) {
            return swap;
        }

        return null;
    }


    /**
     * Looks for the gun in its recorded destination hand. A session without a destination hand
     * never completes here.
     */
    private boolean hasSingleGunSwapCompleted(final Player player, final SwapSession swap) {
        if (swap.destinationHand == InteractionHand.OFF_HAND) {
            final GunItem.OperableGunContext destinationContext = GunItem.resolveOffhandGunContext(player);
            return isReadyForSingleGunSwapDraw(player, swap, destinationContext);
        }

        if (swap.destinationHand == InteractionHand.MAIN_HAND) {
            final GunItem.OperableGunContext destinationContext = GunItem.resolveMainHandGunContext(player);
            return isReadyForSingleGunSwapDraw(player, swap, destinationContext);
        }

        return false;
    }

    /**
     * The destination gun must be the same stack as the gun that left, matched by id or
     * components, and must already report HIDDEN.
     */
    private boolean isReadyForSingleGunSwapDraw(final Player player,
                                               final SwapSession swap,
                                               @Nullable final GunItem.OperableGunContext destinationContext) {
        if (player == null || destinationContext == null) {
            return false;
        }
        if (!matchesStack(destinationContext.itemStack(), swap.outgoingMainContext.itemStack())) {
            return false;
        }

        final GunClientState destinationState = GunClientState.getState(
                player,
                destinationContext.itemStack(),
                destinationContext.slotIndex(),
                destinationContext.offhand());
        return isStateHidden(destinationState);
    }

    /**
     * Counts a hide in progress as well as a finished one. A null state is neither.
     */
    private static boolean isStateHidingOrHidden(@Nullable final GunClientState state) {
        if (state == null) {
            return false;
        }
        final GunClientState.FireState fireState = state.getFireState();
        return fireState == GunClientState.FireState.HIDING || fireState == GunClientState.FireState.HIDDEN;
    }

    /**
     * Only a fully finished hide counts. A null state is false.
     */
    private static boolean isStateHidden(@Nullable final GunClientState state) {
        return state != null && state.getFireState() == GunClientState.FireState.HIDDEN;
    }

    /**
     * Reload phases during which a slot change is postponed. The phases without ITER are the
     * non-iterative ones, which must accept a hide request up front.
     */
    private static boolean isDeferredReloadHideCandidate(@Nullable final GunClientState state) {
        if (state == null) {
            return false;
        }

        return switch (state.getFireState()) {
            case PREPARE_RELOAD_ITER,
                 PREPARE_RELOAD_COOLDOWN_ITER,
                 RELOAD,
                 RELOAD_COOLDOWN,
                 RELOAD_ITER,
                 RELOAD_COOLDOWN_ITER,
                 COMPLETE_RELOAD,
                 COMPLETE_RELOAD_COOLDOWN -> true;
            default -> false;
        };
    }

    /**
     * Firing phases during which a slot change is postponed. While the gun is in any of these,
     * pollCompletedMainHandSwap keeps waiting.
     */
    private static boolean isDeferredFireHideCandidate(@Nullable final GunClientState state) {
        if (state == null) {
            return false;
        }

        return switch (state.getFireState()) {
            case PREPARE_FIRE_SINGLE,
                 PREPARE_FIRE_COOLDOWN_SINGLE,
                 PREPARE_FIRE_AUTO,
                 PREPARE_FIRE_COOLDOWN_AUTO,
                 PREPARE_FIRE_BURST,
                 PREPARE_FIRE_COOLDOWN_BURST,
                 FIRE_SINGLE,
                 FIRE_COOLDOWN_SINGLE,
                 FIRE_AUTO,
                 FIRE_COOLDOWN_AUTO,
                 FIRE_BURST,
                 FIRE_COOLDOWN_BURST,
                 COMPLETE_FIRE,
                 COMPLETE_FIRE_COOLDOWN -> true;
            default -> false;
        };
    }

    /**
     * The subset of reload phases for which no hide request is made when the slot change is
     * queued.
     */
    private static boolean isIterativeReloadDeferredSlotSwapState(@Nullable final GunClientState state) {
        if (state == null) {
            return false;
        }

        return switch (state.getFireState()) {
            case PREPARE_RELOAD_ITER,
                 PREPARE_RELOAD_COOLDOWN_ITER,
                 RELOAD_ITER,
                 RELOAD_COOLDOWN_ITER -> true;
            default -> false;
        };
    }

    /**
     * True only for main-hand slot sessions created by tryQueueDeferredMainHandSlotChange.
     */
    private static boolean isDeferredMainHandSwap(@Nullable final SwapSession swap) {
        return swap != null && swap.kind == SwapKind.MAIN_HAND_SLOT_SWAP && swap.deferredMainHandSlotSwap;
    }

    /**
     * The same instance always matches. Otherwise an empty stack never matches, not even another
     * empty one. When both stacks carry an id, only the ids decide, so two identical guns with
     * different ids differ. Without both ids, the item and components are compared.
     */
    private static boolean matchesStack(final ItemStack first, final ItemStack second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.isEmpty() || second.isEmpty()) {
            return false;
        }

        final UUID firstId = GunItem.getItemStackId(first);
        final UUID secondId = GunItem.getItemStackId(second);
        if (firstId != null && secondId != null) {
            return Objects.equals(firstId, secondId);
        }

        return ItemStack.isSameItemSameComponents(first, second);
    }

    /**
     * One swap in progress. The contexts and kind are fixed at creation, while the stage, end time
     * and pending slot change as the swap advances.
     */
    private static final class SwapSession {
        /**
         * Entity id of the owning player, compared by getActiveSwap.
         */
        private final int playerId;
        private final SwapKind kind;
        /**
         * The gun that is leaving. For single-gun sessions it may be the off-hand gun.
         */
        private final GunItem.OperableGunContext outgoingMainContext;
        @Nullable
        private final GunItem.OperableGunContext outgoingOffhandContext;
        /**
         * Set only by tryQueueDeferredMainHandSlotChange. It decides whether completion changes
         * the selected slot.
         */
        private final boolean deferredMainHandSlotSwap;
        /**
         * The hotbar slot the outgoing gun came from. Pressing this slot again while the session
         * is waiting cancels a deferred swap.
         */
        private final int outgoingSlot;
        @Nullable
        private final InteractionHand destinationHand;
        /**
         * Zero while the session waits for a reload. Otherwise it is the nanoTime after which the
         * hide may complete.
         */
        private long hideEndTimeNanos;
        /**
         * Slot to select when a deferred swap finishes. It is -1 for all other sessions, so they
         * never change the selection.
         */
        private int pendingSelectedSlot;
        private SwapStage stage;

        private SwapSession(final int playerId,
                            final SwapKind kind,
                            final GunItem.OperableGunContext outgoingMainContext,
                            @Nullable final GunItem.OperableGunContext outgoingOffhandContext,
                            final boolean deferredMainHandSlotSwap,
                            final int outgoingSlot,
                            final long hideEndTimeNanos,
                            final int pendingSelectedSlot,
                            final SwapStage stage,
                            @Nullable final InteractionHand destinationHand) {
            this.playerId = playerId;
            this.kind = kind;
            this.outgoingMainContext = outgoingMainContext;
            this.outgoingOffhandContext = outgoingOffhandContext;
            this.deferredMainHandSlotSwap = deferredMainHandSlotSwap;
            this.outgoingSlot = outgoingSlot;
            this.hideEndTimeNanos = hideEndTimeNanos;
            this.pendingSelectedSlot = pendingSelectedSlot;
            this.stage = stage;
            this.destinationHand = destinationHand;
        }
    }
}
