/*
 * Makes an outgoing gun play its hide animation before a hand swap takes visible effect on the
 * client. A single main-hand SwapSession starts either from a deferred slot input or from a slot
 * change that was already applied. A DualSwapSession holds back the main/offhand swap packet until
 * both guns have hidden. Repeated calls to advance move each session through its stages; while a
 * session exists, the query methods report the outgoing stack and slot as visible and block hand
 * actions. When a session ends, a RendererHandoff is stored for consumeRendererHandoff to take
 * once, and every public entry point is synchronized on the shared instance.
 */
package com.alvavio.pointblank.client;

import com.alvavio.pointblank.Constants;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ThrowableItem;
import com.alvavio.pointblank.network.AimingChangeRequestPacket;
import com.alvavio.pointblank.network.Network;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.core.animation.AnimationController;

public final class GunHandSwapCoordinator {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Grace period past a hide deadline: 2_000_000_000 ns is 2 s. It also bounds how long a dual
     * session waits for the server to apply the swap after the packet is sent.
     */
    private static final long STALE_HIDE_GRACE_NANOS = 2_000_000_000L;
    /**
     * A waiting session ends after 10 s in which the gun's fire state has not changed.
     */
    private static final long STALE_WAITING_NANOS = 10_000_000_000L;
    /**
     * The shared instance reads System.nanoTime. The package-private constructor accepts any
     * NanoClock, so timing can be driven by another clock.
     */
    private static final GunHandSwapCoordinator INSTANCE = new GunHandSwapCoordinator(System::nanoTime);

    private final NanoClock clock;
    /**
     * There is at most one main-hand session, at most one dual session, and one pending handoff.
     * Each is replaced or nulled as sessions start and end.
     */
    private SwapSession activeSession;
    private DualSwapSession dualSwapSession;
    private RendererHandoff rendererHandoff;

    GunHandSwapCoordinator(NanoClock clock) {
        this.clock = clock;
    }

    public static GunHandSwapCoordinator getInstance() {
        return INSTANCE;
    }

    /**
     * Returning true means a session now owns the slot change. complete later writes the
     * destination slot, or cancelToOutgoing restores the old one. Returning false means the
     * coordinator took no ownership. Slots that fail Inventory.m_36045_ are rejected.
     */
    public synchronized boolean tryQueueDeferredMainHandSlotChange(LocalPlayer player, int selectedSlot) {
        if (!isUsablePlayer(player) || !Inventory.m_36045_(selectedSlot)) {
            return false;
        }

        SwapSession session = getSession(player);
        if (session != null) {
            // Re-selecting the outgoing slot during a session aborts the swap and redraws the gun.
            // Any other slot only retargets it: pressing slot 3 and then slot 5 during a hide ends
            // on slot 5, and the stale timer restarts.
            if (selectedSlot == session.outgoingSlot) {
                cancelToOutgoing(player, session);
            } else {
                session.destinationSlot = selectedSlot;
                session.deferredSelection = true;
                session.lastProgressNanos = clock.nanoTime();
            }
            return true;
        }

        // Without a session, a swap starts only when moving off a gun to a different slot.
        int currentSlot = player.m_150109_().f_35977_;
        if (selectedSlot == currentSlot) {
            return false;
        }

        ItemStack outgoingStack = player.m_21205_();
        if (!(outgoingStack.m_41720_() instanceof GunItem)) {
            return false;
        }

        ItemStack targetStack = player.m_150109_().m_8020_(selectedSlot);
        // A target with the same gun identity (equal stack UUIDs) needs no hide, so the change is
        // left to the caller.
        if (matchesGunIdentity(outgoingStack, targetStack)) {
            return false;
        }

        GunClientState outgoingState = GunClientState.getState(player, outgoingStack, currentSlot, false);
        if (outgoingState == null) {
            return false;
        }

        // The trigger is released and aiming is cancelled before the session exists, so the gun
        // stops acting before it hides.
        prepareOutgoingState(player, outgoingStack, currentSlot, outgoingState);
        long now = clock.nanoTime();
        activeSession = new SwapSession(player, currentSlot, outgoingStack, selectedSlot, true,
                SwapStage.WAITING_FOR_COMMITTED_ACTION, now, outgoingState);
        // A mid-sequence iterative reload counts as a requested hide. Because of the
        // short-circuit, requestHideForSwap is not called then, and the session waits in
        // WAITING_FOR_COMMITTED_ACTION until advance retries.
        boolean hideRequested = isIterativeReloadMidSequence(outgoingState)
            || outgoingState.requestHideForSwap(player, outgoingStack);
        // A gun already hiding or hidden goes straight to HIDING. If there is neither an accepted
        // hide nor a committed action, the session is discarded and false lets the slot change
        // happen at once.
        if (outgoingState.isHiding() || outgoingState.isHidden()) {
            beginHide(activeSession, outgoingState, now);
        } else if (!hideRequested && !isCommittedAction(outgoingState)) {
            activeSession = null;
            return false;
        }
        logSessionStarted(activeSession, outgoingState, hideRequested, "input-deferred");
        return true;
    }

    /**
     * Returns true whenever the request is absorbed. That happens while either session runs, and
     * also when the main-hand gun fails canBePlacedInOffhand; in those cases sendSwapPacket is
     * never run. False is returned only when neither hand holds a gun.
     */
    public synchronized boolean tryQueueDeferredOffhandSwap(LocalPlayer player, Runnable sendSwapPacket) {
        if (!isUsablePlayer(player) || sendSwapPacket == null) {
            return false;
        }
        if (getDualSession(player) != null || getSession(player) != null) {
            return true;
        }

        ItemStack mainStack = player.m_21205_();
        ItemStack offhandStack = player.m_21206_();
        boolean mainIsGun = mainStack.m_41720_() instanceof GunItem;
        boolean offhandIsGun = offhandStack.m_41720_() instanceof GunItem;
        if (!mainIsGun && !offhandIsGun) {
            return false;
        }
        if (mainIsGun && !GunItem.canBePlacedInOffhand(mainStack)) {
            return true;
        }

        int selectedSlot = player.m_150109_().f_35977_;
        GunClientState mainState = mainIsGun
                ? GunClientState.getState(player, mainStack, selectedSlot, false)
                : null;
        // The offhand gun state is looked up with slot index 40 and the offhand flag set.
        GunClientState offhandState = offhandIsGun
                ? GunClientState.getState(player, offhandStack, 40, true)
                : null;
        if (mainState != null) {
            prepareOutgoingState(player, mainStack, selectedSlot, mainState);
            mainState.requestHideForSwap(player, mainStack);
        }
        if (offhandState != null) {
            prepareOutgoingState(player, offhandStack, 40, offhandState);
            offhandState.requestHideForSwap(player, offhandStack);
        }

        long now = clock.nanoTime();
        // HIDING is entered at once only if both hands are hiding or hidden, with an absent state
        // counting as hidden. Otherwise the session waits for committed actions to end.
        DualSwapStage stage =
                areDualStatesHidingOrHidden(mainState, offhandState)
                        ? DualSwapStage.HIDING
                        : DualSwapStage.WAITING_FOR_COMMITTED_ACTION;
        dualSwapSession = new DualSwapSession(player, mainStack, offhandStack,
                mainState, offhandState, sendSwapPacket, stage, now);
        if (stage == DualSwapStage.HIDING) {
            beginDualHide(dualSwapSession, now);
        }
        return true;
    }

    /**
     * The game has already applied this slot change. The session is created with deferredSelection
     * false, so complete rewrites the slot only if the current slot differs from the destination.
     */
    public synchronized boolean observeAppliedSlotChange(LocalPlayer player, int previousSlot, int selectedSlot, ItemStack outgoingStack) {
        if (!isUsablePlayer(player) || !Inventory.m_36045_(previousSlot) || !Inventory.m_36045_(selectedSlot) || previousSlot == selectedSlot) {
            return false;
        }

        SwapSession existingSession = getSession(player);
        if (existingSession != null) {
            if (selectedSlot == existingSession.outgoingSlot) {
                cancelToOutgoing(player, existingSession);
            } else {
                existingSession.destinationSlot = selectedSlot;
                existingSession.lastProgressNanos = clock.nanoTime();
            }
            return true;
        }

        // No session yet: start hiding the outgoing gun after a slot change that was already applied.
        if (!(outgoingStack.m_41720_() instanceof GunItem) || matchesGunIdentity(outgoingStack, player.m_21205_())) {
            return false;
        }

        GunClientState outgoingState = GunClientState.getState(player, outgoingStack, previousSlot, false);
        if (outgoingState == null) {
            return false;
        }

        prepareOutgoingState(player, outgoingStack, previousSlot, outgoingState);
        // The hide request uses the same rule as the deferred path, but the stage is chosen before
        // the session is built. No session is created when neither a hide nor a committed action
        // applies.
        boolean hideRequested = isIterativeReloadMidSequence(outgoingState)
            || outgoingState.requestHideForSwap(player, outgoingStack);
        SwapStage stage;
        if (outgoingState.isHiding() || outgoingState.isHidden()) {
            stage = SwapStage.HIDING;
        } else if (hideRequested || isCommittedAction(outgoingState)) {
            stage = SwapStage.WAITING_FOR_COMMITTED_ACTION;
        } else {
            return false;
        }

        long now = clock.nanoTime();
        activeSession = new SwapSession(player, previousSlot, outgoingStack, selectedSlot, false,
            stage, now, outgoingState);
        if (stage == SwapStage.HIDING) {
            beginHide(activeSession, outgoingState, now);
        }
        logSessionStarted(activeSession, outgoingState, hideRequested, "applied-observer");
        return true;
    }

    /**
     * The main hand is blocked by either kind of session, but the offhand only by a dual session.
     */
    public synchronized boolean blocksMainHandActions(Player player) {
        return getSession(player) != null || getDualSession(player) != null;
    }

    public synchronized boolean blocksOffhandActions(Player player) {
        return getDualSession(player) != null;
    }

    public synchronized boolean ownsMainHandVisual(Player player) {
        return getSession(player) != null || getDualSession(player) != null;
    }

    /**
     * During a session, renderers are given the session's outgoing stack rather than the
     * inventory's current main-hand stack. With no player, ItemStack.f_41583_ is returned.
     */
    public synchronized ItemStack visibleMainHandStack(Player player) {
        SwapSession session = getSession(player);
        DualSwapSession dualSession = getDualSession(player);
        return session != null
            ? session.outgoingStack
            : dualSession != null
                ? dualSession.outgoingMainStack
                : player != null ? player.m_21205_() : ItemStack.f_41583_;
    }

    public synchronized ItemStack visibleOffhandStack(Player player) {
        DualSwapSession dualSession = getDualSession(player);
        return dualSession != null
            ? dualSession.outgoingOffhandStack
            : player != null ? player.m_21206_() : ItemStack.f_41583_;
    }

    /**
     * Only a main-hand session overrides the slot. A dual session leaves the real slot visible,
     * and a null player yields -1.
     */
    public synchronized int visibleMainHandSlot(Player player) {
        SwapSession session = getSession(player);
        return session != null
            ? session.outgoingSlot
            : player != null ? player.m_150109_().f_35977_ : -1;
    }

    /**
     * Returns only the main-hand session's state. A dual session yields null here.
     */
    public synchronized GunClientState resolveOutgoingState(Player player) {
        SwapSession session = getSession(player);
        return session != null ? session.outgoingState : null;
    }

    /**
     * Returns true when a session finished or was cleared during this call. The dual session is
     * advanced first, and if it ends, the main-hand session waits for the next call.
     */
    public synchronized boolean advance(LocalPlayer player) {
        if (advanceDualSwap(player)) {
            return true;
        }

        SwapSession session = getSession(player);
        if (session == null) {
            return false;
        }

        long now = clock.nanoTime();
        // This is the same state object stored on the session and matched to this player.
        GunClientState outgoingState = resolveOutgoingState(player);
        if (!isUsablePlayer(player)) {
            clear("local player invalidated during swap");
            return true;
        }
        // The outgoing gun is found by UUID anywhere in the inventory. If it has left, the swap
        // completes immediately without waiting for the hide.
        if (!outgoingStillExists(player, session)) {
            complete(player, session, outgoingState, "outgoing stack lost");
            return true;
        }

        // Any fire state change counts as progress and restarts the 10 s stale timer. A long
        // action that keeps changing state is therefore never cut off.
        if (outgoingState != null && outgoingState.getFireState() != session.lastFireState) {
            session.lastFireState = outgoingState.getFireState();
            session.lastProgressNanos = now;
        }

        // While waiting, there are three outcomes. A hide begun elsewhere moves to HIDING. An
        // ongoing committed action or a pending post-reload hide keeps waiting, unless 10 s pass
        // with no state change. Otherwise the hide is requested again.
        if (session.stage == SwapStage.WAITING_FOR_COMMITTED_ACTION) {
            if (outgoingState == null) {
                complete(player, session, null, "outgoing state lost");
                return true;
            }
            if (outgoingState.isHiding() || outgoingState.isHidden()) {
                beginHide(session, outgoingState, now);
            } else if (isCommittedAction(outgoingState) || outgoingState.hasPendingHideAfterReload()) {
                if (now - session.lastProgressNanos > STALE_WAITING_NANOS) {
                    complete(player, session, outgoingState, "committed action timed out");
                    return true;
                }
                return false;
            } else if (!outgoingState.requestHideForSwap(player, session.outgoingStack)
                    || (!outgoingState.isHiding() && !outgoingState.isHidden())) {
                complete(player, session, outgoingState, "hide request rejected");
                return true;
            } else {
                beginHide(session, outgoingState, now);
            }
        }

        // Example: a 300 ms hide begun at t=0 has its deadline at 0.3 s. If HIDDEN is reached, it
        // completes at the first call after that. If not, calls keep returning false until 2.3 s,
        // and the next call then completes it as timed out.
        if (session.stage == SwapStage.HIDING && now >= session.hideDeadlineNanos) {
            boolean hideComplete = outgoingState != null
                    && outgoingState.getFireState() == GunClientState.FireState.HIDDEN;
            if (!hideComplete && now - session.hideDeadlineNanos <= STALE_HIDE_GRACE_NANOS) {
                return false;
            }
            complete(player, session, outgoingState, hideComplete ? "hide complete" : "hide state timed out");
            return true;
        }
        return false;
    }

    /**
     * The dual stages run in order: wait for both guns to be ready, hide until the longer
     * deadline, send the packet, then wait until the server has swapped the stacks or 2 s have
     * passed.
     */
    private boolean advanceDualSwap(LocalPlayer player) {
        DualSwapSession session = getDualSession(player);
        if (session == null) {
            return false;
        }
        if (!isUsablePlayer(player)) {
            clear("local player invalidated during offhand swap");
            return true;
        }

        long now = clock.nanoTime();
        trackDualProgress(session, now);

        if (session.stage == DualSwapStage.WAITING_FOR_COMMITTED_ACTION) {
            boolean mainReady = prepareDualStateForHide(session.outgoingMainState, player, session.outgoingMainStack);
            boolean offhandReady = prepareDualStateForHide(session.outgoingOffhandState, player, session.outgoingOffhandStack);
            // Both hands must be ready, and an absent state counts as ready. After 10 s with no
            // fire state change in either hand, the packet is sent without waiting for the hide.
            if (!mainReady || !offhandReady) {
                if (now - session.lastProgressNanos <= STALE_WAITING_NANOS) {
                    return false;
                }
                // This sets AWAITING_SERVER_SWAP, so the HIDING check is skipped and the
                // applied-swap check below runs in this same call.
                sendDualSwapPacket(session, now, "committed action timed out");
            } else {
                beginDualHide(session, now);
            }
        }

        if (session.stage == DualSwapStage.HIDING) {
            // With a zero hide duration the deadline equals the start time, so the hidden check
            // happens in the same call that began the hide.
            if (now < session.deadlineNanos) {
                return false;
            }
            if (!areDualStatesHidden(session.outgoingMainState, session.outgoingOffhandState)
                    && now - session.deadlineNanos <= STALE_HIDE_GRACE_NANOS) {
                return false;
            }
            sendDualSwapPacket(session, now,
                    areDualStatesHidden(session.outgoingMainState, session.outgoingOffhandState)
                            ? "hide complete"
                            : "hide state timed out");
            // The session is kept after sending. Only the server-applied check below can end it.
            return false;
        }

        // The swap counts as applied when the old offhand ID is now in the main hand and the old
        // main-hand ID is in the offhand. Objects.equals keeps absent IDs comparable.
        boolean packetApplied = Objects.equals(session.outgoingOffhandId, GunItem.getItemStackId(player.m_21205_()))
                && Objects.equals(session.outgoingMainId, GunItem.getItemStackId(player.m_21206_()));
        if (packetApplied || now - session.packetSentNanos >= STALE_HIDE_GRACE_NANOS) {
            // The session is cleared before states are cancelled, so the hands unblock even if
            // cancelling fails. New guns are drawn only when the swap was seen to apply, not after
            // the 2 s timeout.
            dualSwapSession = null;
            cancelDualState(session.outgoingMainState, player, session.outgoingMainStack);
            cancelDualState(session.outgoingOffhandState, player, session.outgoingOffhandStack);
            if (packetApplied) {
                drawCurrentContext(player, GunItem.resolveMainHandGunContext(player));
                drawCurrentContext(player, GunItem.resolveOffhandGunContext(player));
            }
            // The handoff always keeps full height and carries whatever is now in the main hand.
            rendererHandoff = new RendererHandoff(player.m_21205_(), true);
            return true;
        }
        return false;
    }

    /**
     * The deadline uses the longer of the two hides. For example, 400 ms and 250 ms give now +
     * 400_000_000 ns.
     */
    private void beginDualHide(DualSwapSession session, long now) {
        session.stage = DualSwapStage.HIDING;
        long hideMillis = Math.max(
                getHideDurationMillis(session.outgoingMainState),
                getHideDurationMillis(session.outgoingOffhandState));
        session.deadlineNanos = now + hideMillis * 1_000_000L;
        session.lastProgressNanos = now;
    }

    /**
     * The caller's packet sender runs once per session, because the stage then leaves both
     * branches that can call it.
     */
    private void sendDualSwapPacket(DualSwapSession session, long now, String reason) {
        session.sendSwapPacket.run();
        session.stage = DualSwapStage.AWAITING_SERVER_SWAP;
        session.packetSentNanos = now;
        LOGGER.debug("Sent deferred offhand swap packet: {}", reason);
    }

    /**
     * The player argument is ignored. The handoff is returned once and nulled, so the next call
     * returns null until another session ends.
     */
    public synchronized RendererHandoff consumeRendererHandoff(Player player) {
        RendererHandoff result = rendererHandoff;
        rendererHandoff = null;
        return result;
    }

    /**
     * Fields are nulled first, so nothing sees a session while its states are cancelled. Any
     * pending handoff is dropped without being consumed.
     */
    public synchronized void clear(String reason) {
        SwapSession session = activeSession;
        DualSwapSession dualSession = dualSwapSession;
        activeSession = null;
        dualSwapSession = null;
        rendererHandoff = null;
        if (session != null) {
            GunClientState state = session.outgoingState;
            if (state != null) {
                state.cancelHideForSwap();
                state.tryDeactivate(session.player, session.outgoingStack);
            }
            LOGGER.debug("Cleared main-hand swap: {}", reason);
        }
        if (dualSession != null) {
            cancelDualState(dualSession.outgoingMainState, dualSession.player, dualSession.outgoingMainStack);
            cancelDualState(dualSession.outgoingOffhandState, dualSession.player, dualSession.outgoingOffhandStack);
            LOGGER.debug("Cleared dual-hand swap: {}", reason);
        }
    }

    /**
     * A null state or a negative duration gives 0 ms.
     */
    private static long getHideDurationMillis(GunClientState state) {
        return state != null ? Math.max(0L, state.getResolvedHideDurationMillis()) : 0L;
    }

    /**
     * Returns true for a null state or one already hiding or hidden, and false during a committed
     * action or a pending post-reload hide. Otherwise it asks for the hide and reports whether
     * hiding began. A refused request keeps the dual session waiting until the stale timeout,
     * whereas a main-hand session completes at once.
     */
    private static boolean prepareDualStateForHide(GunClientState state, LocalPlayer player, ItemStack stack) {
        if (state == null || state.isHiding() || state.isHidden()) {
            return true;
        }
        if (isCommittedAction(state) || state.hasPendingHideAfterReload()) {
            return false;
        }
        state.requestHideForSwap(player, stack);
        return state.isHiding() || state.isHidden();
    }

    /**
     * An absent state counts as hiding or hidden, so a swap with one gun depends only on that gun.
     */
    private static boolean areDualStatesHidingOrHidden(GunClientState mainState, GunClientState offhandState) {
        return isHidingOrHidden(mainState) && isHidingOrHidden(offhandState);
    }

    /**
     * Unlike the check above, this needs isHidden, since hiding is not enough to finish the HIDING
     * stage.
     */
    private static boolean areDualStatesHidden(GunClientState mainState, GunClientState offhandState) {
        return (mainState == null || mainState.isHidden()) && (offhandState == null || offhandState.isHidden());
    }

    private static boolean isHidingOrHidden(GunClientState state) {
        return state == null || state.isHiding() || state.isHidden();
    }

    /**
     * The stale timer restarts when either hand's fire state changes, including a change to or
     * from null.
     */
    private static void trackDualProgress(DualSwapSession session, long now) {
        GunClientState.FireState mainState = session.outgoingMainState != null
                ? session.outgoingMainState.getFireState() : null;
        GunClientState.FireState offhandState = session.outgoingOffhandState != null
                ? session.outgoingOffhandState.getFireState() : null;
        if (mainState != session.lastMainFireState || offhandState != session.lastOffhandFireState) {
            session.lastMainFireState = mainState;
            session.lastOffhandFireState = offhandState;
            session.lastProgressNanos = now;
        }
    }

    /**
     * Ends the hide request and then lets the state deactivate for the stack it belonged to.
     */
    private static void cancelDualState(GunClientState state, LocalPlayer player, ItemStack stack) {
        if (state != null) {
            state.cancelHideForSwap();
            state.tryDeactivate(player, stack);
        }
    }

    /**
     * A null context means that hand holds no operable gun, and nothing is drawn.
     */
    private static void drawCurrentContext(LocalPlayer player, GunItem.OperableGunContext context) {
        if (context == null) {
            return;
        }
        GunClientState state = GunClientState.getState(player, context.itemStack(), context.slotIndex(), context.offhand());
        if (state != null) {
            state.tryDraw(player, context.itemStack());
        }
    }

    /**
     * hideStartNanos is stored only here, so complete can tell whether a hide ever began. A 500 ms
     * hide sets the deadline to now + 500_000_000 ns.
     */
    private void beginHide(SwapSession session, GunClientState state, long now) {
        session.stage = SwapStage.HIDING;
        session.hideStartNanos = now;
        session.hideDeadlineNanos = now + Math.max(0L, state.getResolvedHideDurationMillis()) * 1_000_000L;
        session.lastProgressNanos = now;
        if (Constants.DEBUG_HIDE_ANIMATION) {
            LOGGER.info("[HideSwapTrace] begin-hide gun={} uuid={} state={} animation={} durationMs={}",
                    session.outgoingStack.m_41778_(),
                    session.outgoingGunUuid,
                    state.getFireState(),
                    state.getResolvedHideAnimationName(),
                    state.getResolvedHideDurationMillis());
        }
    }

    private void complete(LocalPlayer player, SwapSession session, GunClientState outgoingState, String reason) {
        // A destination slot that fails Inventory.m_36045_ falls back to the current slot, leaving
        // the selection unchanged.
        int destination = Inventory.m_36045_(session.destinationSlot)
                ? session.destinationSlot
                : player.m_150109_().f_35977_;
        GunClientState.FireState completedFireState = outgoingState != null
                ? outgoingState.getFireState()
                : null;
        boolean completedHidden = outgoingState != null
                && outgoingState.getFireState() == GunClientState.FireState.HIDDEN;
        // The hide controller state is read before the slot is rewritten, so the trace shows the
        // outgoing gun's animation.
        AnimationController.State completedControllerState = Constants.DEBUG_HIDE_ANIMATION
                ? getHideControllerState(session)
                : null;
        // The session is cleared before the inventory and states change, so the queries below
        // already report the real main hand.
        activeSession = null;
        // Deferred changes were never applied, so the slot is always written. Applied changes are
        // written only if a later retarget moved the destination.
        if (session.deferredSelection || player.m_150109_().f_35977_ != destination) {
            player.m_150109_().f_35977_ = destination;
        }
        if (outgoingState != null) {
            outgoingState.cancelHideForSwap();
            outgoingState.tryDeactivate(player, session.outgoingStack);
        }

        ItemStack incoming = player.m_21205_();
        // Only guns and throwables keep full height in the handoff. Any other incoming item gets
        // false.
        boolean incomingUsesCustomRenderer = incoming.m_41720_() instanceof GunItem
                || incoming.m_41720_() instanceof ThrowableItem;
        rendererHandoff = new RendererHandoff(incoming, incomingUsesCustomRenderer);
        ClientEventHandler handler = ClientEventHandler.getInstance();
        if (handler != null) {
            handler.onMainHandSwapCompleted(player, session.outgoingSlot, destination, session.outgoingStack);
        }
        // -1 marks a session that completed without ever entering HIDING. For example, a hide
        // begun 420 ms ago logs 420.
        long elapsedMs = session.hideStartNanos > 0L
                ? Math.max(0L, (clock.nanoTime() - session.hideStartNanos) / 1_000_000L)
                : -1L;
        if (Constants.DEBUG_HIDE_ANIMATION) {
            LOGGER.info("[HideSwapTrace] complete source={} destination={} reason={} elapsedMs={} state={} hidden={} controllerState={}",
                    session.outgoingSlot,
                    destination,
                    reason,
                    elapsedMs,
                    completedFireState,
                    completedHidden,
                    completedControllerState);
        }
    }

    /**
     * Logs the start of a session only when the hide debug flag is on.
     */
    private static void logSessionStarted(SwapSession session, GunClientState state, boolean hideRequested, String source) {
        if (!Constants.DEBUG_HIDE_ANIMATION) {
            return;
        }
        LOGGER.info("[HideSwapTrace] session source={} gun={} uuid={} slots={}->{} deferred={} accepted={} stage={} state={}",
                source,
                session.outgoingStack.m_41778_(),
                session.outgoingGunUuid,
                session.outgoingSlot,
                session.destinationSlot,
                session.deferredSelection,
                hideRequested,
                session.stage,
                state != null ? state.getFireState() : null);
    }

    /**
     * Restores the outgoing slot and cancels the hide. A gun that already began hiding is drawn
     * again, and the handoff keeps full height for the gun coming back.
     */
    private void cancelToOutgoing(LocalPlayer player, SwapSession session) {
        GunClientState outgoingState = resolveOutgoingState(player);
        activeSession = null;
        player.m_150109_().f_35977_ = session.outgoingSlot;
        if (outgoingState != null) {
            outgoingState.cancelHideForSwap();
            if (outgoingState.isHiding() || outgoingState.isHidden()) {
                outgoingState.tryDraw(player, session.outgoingStack);
            }
        }
        rendererHandoff = new RendererHandoff(session.outgoingStack, true);
        ClientEventHandler handler = ClientEventHandler.getInstance();
        if (handler != null) {
            handler.onMainHandSwapCanceled(player, session.outgoingSlot);
        }
    }

    /**
     * Releases the trigger. If the gun is aiming, aiming is turned off locally and the server is
     * told with the gun id and slot, so both sides stop aiming before the hide.
     */
    private void prepareOutgoingState(LocalPlayer player, ItemStack outgoingStack, int outgoingSlot, GunClientState outgoingState) {
        if (outgoingState == null) {
            return;
        }
        outgoingState.setTrigger(false);
        if (outgoingState.isAiming()) {
            outgoingState.setAiming(false);
            Network.networkChannel.sendToServer(new AimingChangeRequestPacket(outgoingState.getId(), outgoingSlot, false));
        }
    }

    /**
     * A session belongs only to the same player object with the same UUID. Any other player, or a
     * newly created player object, sees no session.
     */
    private SwapSession getSession(Player player) {
        SwapSession session = activeSession;
        if (session == null || player == null || session.player != player || !Objects.equals(session.playerUuid, player.m_20148_())) {
            return null;
        }
        return session;
    }

    private DualSwapSession getDualSession(Player player) {
        DualSwapSession session = dualSwapSession;
        if (session == null || player == null || session.player != player || !Objects.equals(session.playerUuid, player.m_20148_())) {
            return null;
        }
        return session;
    }

    /**
     * Requires a non-null player that passes m_6084_ and is not m_213877_. A failure during
     * advance clears all sessions.
     */
    private static boolean isUsablePlayer(Player player) {
        return player != null && player.m_6084_() && !player.m_213877_();
    }

    /**
     * A stack without a UUID counts as lost, so such a swap completes on the first advance.
     * Otherwise every one of the inventory's m_6643_ slots is scanned for the UUID.
     */
    private static boolean outgoingStillExists(Player player, SwapSession session) {
        if (session.outgoingGunUuid == null) {
            return false;
        }
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (Objects.equals(session.outgoingGunUuid, GunItem.getItemStackId(player.m_150109_().m_8020_(i)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A committed action is firing or any reload fire state, including the cooldown and completion
     * phases. The swap waits for these instead of interrupting them.
     */
    private static boolean isCommittedAction(GunClientState state) {
        if (state == null) {
            return false;
        }
        return state.isFiring()
            || isCommittedReload(state.getFireState());
    }

    private static boolean isCommittedReload(GunClientState.FireState state) {
        return switch (state) {
            case RELOAD, RELOAD_COOLDOWN, RELOAD_ITER, RELOAD_COOLDOWN_ITER,
                 COMPLETE_RELOAD, COMPLETE_RELOAD_COOLDOWN -> true;
            default -> false;
        };
    }

    /** True if an iterative reload is currently mid-sequence. */
    private static boolean isIterativeReloadMidSequence(GunClientState state) {
        if (state == null) {
            return false;
        }
        return switch (state.getFireState()) {
            case RELOAD_ITER, RELOAD_COOLDOWN_ITER -> true;
            default -> false;
        };
    }

    /**
     * Reads the state of the outgoing gun's hide_controller in the first-person main-hand context.
     * It returns null for non-guns or a missing controller, and is used only for debug traces.
     */
    private static AnimationController.State getHideControllerState(SwapSession session) {
        if (!(session.outgoingStack.m_41720_() instanceof GunItem gunItem)) {
            return null;
        }
        AnimationController<?> controller = gunItem.getGeoAnimationController(
                "hide_controller",
                session.outgoingStack,
                GunItem.getFirstPersonDisplayContext(session.player, InteractionHand.MAIN_HAND));
        return controller != null ? controller.getAnimationState() : null;
    }

    /**
     * The same reference always matches. Otherwise both stacks must be non-null, not m_41619_, and
     * carry equal non-null UUIDs, so two stacks without IDs never match.
     */
    public static boolean matchesGunIdentity(ItemStack first, ItemStack second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.m_41619_() || second.m_41619_()) {
            return false;
        }
        UUID firstId = GunItem.getItemStackId(first);
        UUID secondId = GunItem.getItemStackId(second);
        return firstId != null && secondId != null && Objects.equals(firstId, secondId);
    }

    /**
     * A main-hand session either waits for a committed action to end or plays the hide until its
     * deadline.
     */
    enum SwapStage {
        WAITING_FOR_COMMITTED_ACTION,
        HIDING
    }

    /**
     * The dual stages adds a third stage after the packet is sent: waiting for the server to swap
     * the hands.
     */
    enum DualSwapStage {
        WAITING_FOR_COMMITTED_ACTION,
        HIDING,
        AWAITING_SERVER_SWAP
    }

    /**
     * Tells the renderer which stack is now coming in and whether it should start at full height
     * instead of rising in.
     */
    public record RendererHandoff(ItemStack incomingStack, boolean keepFullHeight) {
    }

    @FunctionalInterface
    interface NanoClock {
        long nanoTime();
    }

    /**
     * Per-swap main-hand state. The final fields fix the player and the outgoing gun, while the
     * destination, stage and timers change as advance runs.
     */
    private static final class SwapSession {
        private final LocalPlayer player;
        private final UUID playerUuid;
        private final int outgoingSlot;
        private final ItemStack outgoingStack;
        private final UUID outgoingGunUuid;
        private final GunClientState outgoingState;
        private boolean deferredSelection;
        private int destinationSlot;
        private SwapStage stage;
        private long hideStartNanos;
        private long hideDeadlineNanos;
        private long lastProgressNanos;
        private GunClientState.FireState lastFireState;

        private SwapSession(LocalPlayer player, int outgoingSlot, ItemStack outgoingStack, int destinationSlot,
                            boolean deferredSelection, SwapStage stage, long now, GunClientState outgoingState) {
            this.player = player;
            this.playerUuid = player.m_20148_();
            this.outgoingSlot = outgoingSlot;
            // The stack kept for display is the result of m_41777_, while the UUID is read from
            // the passed stack.
            this.outgoingStack = outgoingStack.m_41777_();
            this.outgoingGunUuid = GunItem.getItemStackId(outgoingStack);
            this.outgoingState = outgoingState;
            this.destinationSlot = destinationSlot;
            this.deferredSelection = deferredSelection;
            this.stage = stage;
            this.lastProgressNanos = now;
            // The starting fire state is the baseline, so only later changes count as progress.
            this.lastFireState = outgoingState.getFireState();
        }
    }

    /**
     * Per-swap state for both hands. A null gun state means that hand held no gun, and the IDs are
     * what the applied-swap check compares.
     */
    private static final class DualSwapSession {
        private final LocalPlayer player;
        private final UUID playerUuid;
        private final ItemStack outgoingMainStack;
        private final ItemStack outgoingOffhandStack;
        private final UUID outgoingMainId;
        private final UUID outgoingOffhandId;
        private final GunClientState outgoingMainState;
        private final GunClientState outgoingOffhandState;
        private final Runnable sendSwapPacket;
        private DualSwapStage stage;
        private long deadlineNanos;
        private long packetSentNanos;
        private long lastProgressNanos;
        private GunClientState.FireState lastMainFireState;
        private GunClientState.FireState lastOffhandFireState;

        private DualSwapSession(LocalPlayer player, ItemStack outgoingMainStack, ItemStack outgoingOffhandStack,
                                GunClientState outgoingMainState, GunClientState outgoingOffhandState,
                                Runnable sendSwapPacket, DualSwapStage stage, long now) {
            this.player = player;
            this.playerUuid = player.m_20148_();
            this.outgoingMainStack = outgoingMainStack.m_41777_();
            this.outgoingOffhandStack = outgoingOffhandStack.m_41777_();
            this.outgoingMainId = GunItem.getItemStackId(outgoingMainStack);
            this.outgoingOffhandId = GunItem.getItemStackId(outgoingOffhandStack);
            this.outgoingMainState = outgoingMainState;
            this.outgoingOffhandState = outgoingOffhandState;
            this.sendSwapPacket = sendSwapPacket;
            this.stage = stage;
            this.lastProgressNanos = now;
            this.lastMainFireState = outgoingMainState != null ? outgoingMainState.getFireState() : null;
            this.lastOffhandFireState = outgoingOffhandState != null ? outgoingOffhandState.getFireState() : null;
        }
    }
}
