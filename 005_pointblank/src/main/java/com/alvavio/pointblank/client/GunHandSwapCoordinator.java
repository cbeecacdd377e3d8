/*
 * Defers a hotbar change or a hand swap away from a held gun until the gun's hide animation has
 * played, then finishes the change. It tracks at most one main-hand session and one two-hand
 * session, shared by every caller through the singleton. The entry methods open or retarget a
 * session, and advance must then be called repeatedly to move it from waiting on a firing or
 * reload action, to hiding, to completion. While a session is open, the blocks and visible queries
 * report the outgoing stacks so input and rendering stay on the old gun. Each finish leaves a
 * RendererHandoff that consumeRendererHandoff hands out once.
 */
package com.alvavio.pointblank.client;

import com.alvavio.pointblank.Constants;
import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ItemExtra;
import com.alvavio.pointblank.network.AimingChangeRequestPacket;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_746;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.animation.AnimationController;

/**
 * Every public method is synchronized on the instance, so the three session fields below are read
 * and written as one consistent set.
 */
public final class GunHandSwapCoordinator {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Grace of 2 s past a hide deadline during which a hide that has not reached HIDDEN is still
     * awaited; for the two-hand swap it is also the wait for the server result after the packet.
     */
    private static final long STALE_HIDE_GRACE_NANOS = 2_000_000_000L;
    /**
     * A waiting session gives up after 10 s in which the watched fire state has not changed.
     */
    private static final long STALE_WAITING_NANOS = 10_000_000_000L;
    /**
     * The shared instance reads time from System::nanoTime; the package-private constructor lets
     * another NanoClock drive the timeouts.
     */
    private static final GunHandSwapCoordinator INSTANCE =
            new GunHandSwapCoordinator(System::nanoTime);

    private final NanoClock clock;
    /**
     * The main-hand session and the two-hand session are separate fields, and advance handles the
     * two-hand one first.
     */
    private SwapSession activeSession;
    private DualSwapSession dualSwapSession;
    /**
     * One-shot result of the last finish or cancel, waiting for consumeRendererHandoff.
     */
    private RendererHandoff rendererHandoff;

    GunHandSwapCoordinator(NanoClock clock) {
        this.clock = clock;
    }

    public static GunHandSwapCoordinator getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true when the request was taken over, either by an open session or by a new one, and
     * false when the slot change should not be held back. With a session open, picking the
     * outgoing slot again cancels the swap and any other slot retargets it, counting as progress.
     */
    public synchronized boolean tryQueueDeferredMainHandSlotChange(class_746 player, int destinationSlot) {
        if (!isUsablePlayer(player) || !class_1661.method_7380(destinationSlot)) return false;
        SwapSession session = getSession(player);
        if (session != null) {
            if (destinationSlot == session.outgoingSlot) {
                cancelToOutgoing(player, session);
            } else {
                session.destinationSlot = destinationSlot;
                session.deferredSelection = true;
                session.lastProgressNanos = clock.nanoTime();
            }
            return true;
        }

        // A new session is only worth it when leaving a gun for a different slot whose stack is
        // not the same gun by ID.
        int outgoingSlot = player.method_31548().field_7545;
        if (destinationSlot == outgoingSlot) return false;
        class_1799 outgoingStack = player.method_6047();
        if (!(outgoingStack.method_7909() instanceof GunItem)) return false;
        if (matchesGunIdentity(outgoingStack, player.method_31548().method_5438(destinationSlot))) return false;

        GunClientState outgoingState = GunClientState.getState(player, outgoingStack, outgoingSlot, false);
        if (outgoingState == null) return false;
        // The trigger and aim are dropped before the hide request so the gun is not left firing or
        // aiming while it is put away.
        prepareOutgoingState(player, outgoingStack, outgoingSlot, outgoingState);
        long now = clock.nanoTime();
        // The session starts as WAITING with deferredSelection set, because the slot has not
        // changed yet and complete must write it.
        activeSession = new SwapSession(player, outgoingSlot, outgoingStack, destinationSlot, true,
                SwapStage.WAITING_FOR_COMMITTED_ACTION, now, outgoingState);
        boolean accepted = outgoingState.requestHideForSwap(player, outgoingStack);
        // If hiding already began, the hide clock starts now. If the hide was refused and no
        // firing or committed reload explains it, the session is dropped and false returned. An
        // accepted hide that has not begun yet stays WAITING for advance to retry.
        if (outgoingState.isHiding() || outgoingState.isHidden()) {
            beginHide(activeSession, outgoingState, now);
        } else if (!accepted && !isCommittedAction(outgoingState)) {
            activeSession = null;
            return false;
        }
        logSessionStarted(activeSession, outgoingState, accepted, "input-deferred");
        return true;
    }

    /**
     * Returns true when the swap is held back or already pending, and false only when neither hand
     * holds a gun or the input is unusable. A main-hand gun that canBePlacedInOffhand rejects also
     * gets true, but no session is made and the packet sender is never run.
     */
    public synchronized boolean tryQueueDeferredOffhandSwap(class_746 player, Runnable sendSwapPacket) {
        if (!isUsablePlayer(player) || sendSwapPacket == null) return false;
        if (getDualSession(player) != null || getSession(player) != null) return true;

        class_1799 mainStack = player.method_6047();
        class_1799 offhandStack = player.method_6079();
        boolean mainIsGun = mainStack.method_7909() instanceof GunItem;
        boolean offhandIsGun = offhandStack.method_7909() instanceof GunItem;
        if (!mainIsGun && !offhandIsGun) return false;
        if (mainIsGun && !GunItem.canBePlacedInOffhand(mainStack)) return true;

        int mainSlot = player.method_31548().field_7545;
        // A hand without a gun gets a null state, which the two-hand helpers treat as already
        // hidden.
        GunClientState mainState = mainIsGun
                ? GunClientState.getState(player, mainStack, mainSlot, false)
                : null;
        // 40 is the offhand slot index in the player inventory
        GunClientState offhandState = offhandIsGun
                ? GunClientState.getState(player, offhandStack, 40, true)
                : null;
        if (mainState != null) {
            prepareOutgoingState(player, mainStack, mainSlot, mainState);
            mainState.requestHideForSwap(player, mainStack);
        }
        if (offhandState != null) {
            prepareOutgoingState(player, offhandStack, 40, offhandState);
            offhandState.requestHideForSwap(player, offhandStack);
        }

        long now = clock.nanoTime();
        // The session starts in HIDING only when both hands, nulls counting, are already hiding or
        // hidden. Otherwise it waits for whichever hand is still firing or reloading.
        DualSwapStage initialStage = areDualStatesHidingOrHidden(mainState, offhandState)
                ? DualSwapStage.HIDING
                : DualSwapStage.WAITING_FOR_COMMITTED_ACTION;
        // sendSwapPacket is kept here and run later by advanceDualSwap, after the hide or the
        // timeout.
        dualSwapSession = new DualSwapSession(player, mainStack, offhandStack, mainState, offhandState,
                sendSwapPacket, initialStage, now);
        if (initialStage == DualSwapStage.HIDING) {
            beginDualHide(dualSwapSession, now);
        }
        return true;
    }

    /**
     * Handles a slot change that has already been applied, with committedSlot the slot left and
     * newSlot the one now selected. Unlike the deferred path, retargeting an open session leaves
     * deferredSelection as it was.
     */
    public synchronized boolean observeAppliedSlotChange(
            class_746 player,
            int committedSlot,
            int newSlot,
            class_1799 outgoingStack
    ) {
        if (!isUsablePlayer(player) || !class_1661.method_7380(committedSlot)
                || !class_1661.method_7380(newSlot) || committedSlot == newSlot) return false;
        SwapSession current = getSession(player);
        if (current != null) {
            if (newSlot == current.outgoingSlot) cancelToOutgoing(player, current);
            else {
                current.destinationSlot = newSlot;
                current.lastProgressNanos = clock.nanoTime();
            }
            return true;
        }
        if (!(outgoingStack.method_7909() instanceof GunItem)) return false;
        // The outgoing gun is compared with whatever now comes back from method_6047; the same gun
        // ID in the new slot means nothing visibly changes.
        if (matchesGunIdentity(outgoingStack, player.method_6047())) return false;
        GunClientState outgoingState = GunClientState.getState(player, outgoingStack, committedSlot, false);
        if (outgoingState == null) return false;
        prepareOutgoingState(player, outgoingStack, committedSlot, outgoingState);
        boolean accepted = outgoingState.requestHideForSwap(player, outgoingStack);
        // The stage is HIDING if the hide began, WAITING if it was accepted or a committed action
        // is running, and otherwise no session is made.
        SwapStage stage;
        if (outgoingState.isHiding() || outgoingState.isHidden()) {
            stage = SwapStage.HIDING;
        } else if (accepted || isCommittedAction(outgoingState)) {
            stage = SwapStage.WAITING_FOR_COMMITTED_ACTION;
        } else return false;
        long now = clock.nanoTime();
        activeSession = new SwapSession(player, committedSlot, outgoingStack, newSlot, false, stage, now, outgoingState);
        if (stage == SwapStage.HIDING) beginHide(activeSession, outgoingState, now);
        logSessionStarted(activeSession, outgoingState, accepted, "applied-observer");
        return true;
    }

    /**
     * Main-hand actions are blocked by either kind of session, offhand actions only by the
     * two-hand one.
     */
    public synchronized boolean blocksMainHandActions(class_1657 player) {
        return getSession(player) != null || getDualSession(player) != null;
    }

    public synchronized boolean blocksOffhandActions(class_1657 player) {
        return getDualSession(player) != null;
    }

    public synchronized boolean ownsMainHandVisual(class_1657 player) {
        return getSession(player) != null || getDualSession(player) != null;
    }

    /**
     * Priority is the main-hand session's stored stack, then the two-hand session's stored main
     * stack, then the live stack, and field_8037 for a null player.
     */
    public synchronized class_1799 visibleMainHandStack(class_1657 player) {
        SwapSession swap = getSession(player);
        DualSwapSession dual = getDualSession(player);
        return swap != null ? swap.outgoingStack
                : dual != null ? dual.outgoingMainStack
                : player != null ? player.method_6047() : class_1799.field_8037;
    }

    public synchronized class_1799 visibleOffhandStack(class_1657 player) {
        DualSwapSession dualSession = getDualSession(player);
        return dualSession != null
                ? dualSession.outgoingOffhandStack
                : player != null ? player.method_6079() : class_1799.field_8037;
    }

    /**
     * A two-hand session does not change this slot; -1 stands in for a null player.
     */
    public synchronized int visibleMainHandSlot(class_1657 player) {
        SwapSession session = getSession(player);
        return session != null ? session.outgoingSlot : player != null ? player.method_31548().field_7545 : -1;
    }

    public synchronized GunClientState resolveOutgoingState(class_1657 player) {
        SwapSession session = getSession(player);
        return session != null ? session.outgoingState : null;
    }

    /**
     * Returns true when this call ended or cleared a session, so callers can react once. Progress
     * is counted from changes to the fire state, not from elapsed time alone.
     */
    public synchronized boolean advance(class_746 player) {
        if (advanceDualSwap(player)) return true;
        SwapSession session = getSession(player);
        if (session == null) return false;
        long now = clock.nanoTime();
        GunClientState outgoingState = resolveOutgoingState(player);
        // The usability check comes after the session lookup so a dead or removed player still
        // clears both sessions instead of leaving them open.
        if (!isUsablePlayer(player)) {
            clear("local player invalidated during swap");
            return true;
        }
        // outgoingStillExists searches every inventory slot for the gun's ID, so the gun may move
        // slots. A gun without an ID counts as lost at once.
        if (!outgoingStillExists(player, session)) {
            complete(player, session, outgoingState, "outgoing stack lost");
            return true;
        }

        // Each fire-state change restarts the 10 s wait. A reload that keeps stepping through its
        // states never times out, but one stuck in RELOAD for over 10 s does.
        if (outgoingState != null && outgoingState.getFireState() != session.lastFireState) {
            session.lastFireState = outgoingState.getFireState();
            session.lastProgressNanos = now;
        }
        if (session.stage == SwapStage.WAITING_FOR_COMMITTED_ACTION) {
            if (outgoingState == null) {
                complete(player, session, null, "outgoing state lost");
                return true;
            }
            // While firing, reloading or a post-reload hide is pending, the session only waits.
            // Otherwise the hide is asked for again: if it starts, the session goes to HIDING; if
            // not, it completes at once with the hide rejected.
            if (!outgoingState.isHiding() && !outgoingState.isHidden()) {
                if (isCommittedAction(outgoingState)
                        || outgoingState.hasPendingHideAfterReload()) {
                    if (now - session.lastProgressNanos > STALE_WAITING_NANOS) {
                        complete(player, session, outgoingState, "committed action timed out");
                        return true;
                    }
                } else if (outgoingState.requestHideForSwap(player, session.outgoingStack)
                        && (outgoingState.isHiding() || outgoingState.isHidden())) {
                    beginHide(session, outgoingState, now);
                } else {
                    complete(player, session, outgoingState, "hide request rejected");
                    return true;
                }
            } else {
                beginHide(session, outgoingState, now);
            }
        }
        // Example with a 500 ms hide started at t=0: at 0.5 s a HIDDEN state completes with hide
        // complete. If still not HIDDEN, it keeps returning false until 2.5 s, then completes with
        // the hide state timed out. A hide that begins above can reach this check in the same
        // call.
        if (session.stage == SwapStage.HIDING && now >= session.hideDeadlineNanos) {
            boolean hideComplete = outgoingState != null
                    && outgoingState.getFireState() == GunClientState.FireState.HIDDEN;
            if (!hideComplete && now - session.hideDeadlineNanos <= STALE_HIDE_GRACE_NANOS) return false;
            complete(player, session, outgoingState, hideComplete ? "hide complete" : "hide state timed out");
            return true;
        }
        return false;
    }

    /**
     * The player argument is not read. The handoff is cleared whoever asks, and null means nothing
     * is pending.
     */
    public synchronized RendererHandoff consumeRendererHandoff(class_1657 player) {
        RendererHandoff handoff = rendererHandoff;
        rendererHandoff = null;
        return handoff;
    }

    /**
     * Fields are nulled before the states are touched, so any callback from them finds no session.
     * The selected slot is not restored here.
     */
    public synchronized void clear(String reason) {
        SwapSession session = activeSession;
        DualSwapSession dualSession = dualSwapSession;
        activeSession = null;
        dualSwapSession = null;
        rendererHandoff = null;
        if (session != null) {
            if (session.outgoingState != null) {
                session.outgoingState.cancelHideForSwap();
                session.outgoingState.tryDeactivate(session.player, session.outgoingStack);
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
     * Same driver as advance for the two-hand swap. It returns true only when the session is
     * dropped, and false on the call that sends the packet.
     */
    private boolean advanceDualSwap(class_746 player) {
        DualSwapSession session = getDualSession(player);
        if (session == null) return false;
        if (!isUsablePlayer(player)) {
            clear("local player invalidated during offhand swap");
            return true;
        }
        long now = clock.nanoTime();
        trackDualProgress(session, now);

        // If both hands are ready the hide starts. After 10 s with no fire-state change in either
        // hand, the packet is sent anyway without a finished hide.
        if (session.stage == DualSwapStage.WAITING_FOR_COMMITTED_ACTION) {
            boolean mainReady = prepareDualStateForHide(
                    session.outgoingMainState,
                    player,
                    session.outgoingMainStack
            );
            boolean offhandReady = prepareDualStateForHide(
                    session.outgoingOffhandState,
                    player,
                    session.outgoingOffhandStack
            );
            if (mainReady && offhandReady) {
                beginDualHide(session, now);
            } else if (now - session.lastProgressNanos <= STALE_WAITING_NANOS) {
                return false;
            } else {
                sendDualSwapPacket(session, now, "committed action timed out");
            }
        }

        // The packet goes out once the deadline has passed and both hands are hidden, or 2 s after
        // the deadline regardless. The return of false means the server check waits for the next
        // call.
        if (session.stage == DualSwapStage.HIDING) {
            if (now < session.deadlineNanos) return false;
            if (!areDualStatesHidden(session.outgoingMainState, session.outgoingOffhandState)
                    && now - session.deadlineNanos <= STALE_HIDE_GRACE_NANOS) {
                return false;
            }
            sendDualSwapPacket(
                    session,
                    now,
                    areDualStatesHidden(session.outgoingMainState, session.outgoingOffhandState)
                            ? "hide complete"
                            : "hide state timed out"
            );
            return false;
        }

        // The server swap counts as seen when the old offhand ID is now returned by method_6047
        // and the old main ID by method_6079. Without that, the session ends anyway 2 s after the
        // packet.
        boolean serverSwapVisible = Objects.equals(
                session.outgoingOffhandId,
                GunItem.getItemStackId(player.method_6047())
        ) && Objects.equals(
                session.outgoingMainId,
                GunItem.getItemStackId(player.method_6079())
        );
        if (!serverSwapVisible && now - session.packetSentNanos < STALE_HIDE_GRACE_NANOS) return false;
        // The session is dropped before the states are canceled and redrawn, so the blocks and
        // visible queries already report the live stacks.
        dualSwapSession = null;
        cancelDualState(session.outgoingMainState, player, session.outgoingMainStack);
        cancelDualState(session.outgoingOffhandState, player, session.outgoingOffhandStack);
        // Draw animations start only when the swap really happened; after a timeout the hands are
        // just released.
        if (serverSwapVisible) {
            drawCurrentContext(player, GunItem.resolveMainHandGunContext(player));
            drawCurrentContext(player, GunItem.resolveOffhandGunContext(player));
        }
        // Two-hand swaps always hand off with keepFullHeight true.
        rendererHandoff = new RendererHandoff(player.method_6047(), true);
        return true;
    }

    /**
     * The deadline follows the slower hand: a 400 ms main hide and a 600 ms offhand hide give now
     * plus 600,000,000 ns. A missing state counts as 0 ms.
     */
    private void beginDualHide(DualSwapSession session, long now) {
        session.stage = DualSwapStage.HIDING;
        long durationMs = Math.max(
                getHideDurationMillis(session.outgoingMainState),
                getHideDurationMillis(session.outgoingOffhandState)
        );
        session.deadlineNanos = now + durationMs * 1_000_000L;
        session.lastProgressNanos = now;
    }

    /**
     * The packet sender runs exactly once per session, because the stage leaves WAITING and HIDING
     * right after.
     */
    private void sendDualSwapPacket(DualSwapSession session, long now, String reason) {
        session.sendSwapPacket.run();
        session.stage = DualSwapStage.AWAITING_SERVER_SWAP;
        session.packetSentNanos = now;
        LOGGER.debug("Sent deferred offhand swap packet: {}", reason);
    }

    private static long getHideDurationMillis(GunClientState state) {
        // Negative resolved durations are clamped to 0, which makes the deadline the current time.
        return state != null ? Math.max(0L, state.getResolvedHideDurationMillis()) : 0L;
    }

    /**
     * A hand is ready when it has no state or is already hiding or hidden. It is not ready while
     * firing, reloading or with a post-reload hide pending; otherwise a hide is asked for and the
     * hand is ready only if that started it.
     */
    private static boolean prepareDualStateForHide(GunClientState state, class_746 player, class_1799 stack) {
        if (state == null || state.isHiding() || state.isHidden()) return true;
        if (isCommittedAction(state) || state.hasPendingHideAfterReload()) return false;
        state.requestHideForSwap(player, stack);
        return state.isHiding() || state.isHidden();
    }

    private static boolean areDualStatesHidingOrHidden(
            GunClientState mainState,
            GunClientState offhandState
    ) {
        return isHidingOrHidden(mainState) && isHidingOrHidden(offhandState);
    }

    private static boolean areDualStatesHidden(
            GunClientState mainState,
            GunClientState offhandState
    ) {
        // A null state counts as hidden, so a hand without a gun never holds up the check.
        return (mainState == null || mainState.isHidden())
                && (offhandState == null || offhandState.isHidden());
    }

    private static boolean isHidingOrHidden(GunClientState state) {
        return state == null || state.isHiding() || state.isHidden();
    }

    /**
     * A change in either hand's fire state restarts the shared 10 s wait.
     */
    private static void trackDualProgress(DualSwapSession session, long now) {
        GunClientState.FireState mainState = session.outgoingMainState != null
                ? session.outgoingMainState.getFireState()
                : null;
        GunClientState.FireState offhandState = session.outgoingOffhandState != null
                ? session.outgoingOffhandState.getFireState()
                : null;
        if (mainState != session.lastMainFireState || offhandState != session.lastOffhandFireState) {
            session.lastMainFireState = mainState;
            session.lastOffhandFireState = offhandState;
            session.lastProgressNanos = now;
        }
    }

    /**
     * Canceling the hide comes before tryDeactivate on the stack kept in the session.
     */
    private static void cancelDualState(GunClientState state, class_746 player, class_1799 stack) {
        if (state == null) return;
        state.cancelHideForSwap();
        state.tryDeactivate(player, stack);
    }

    /**
     * The state is looked up for the stack now in that hand and slot, and asked to draw.
     */
    private static void drawCurrentContext(class_746 player, GunItem.OperableGunContext context) {
        if (context == null) return;
        GunClientState state = GunClientState.getState(
                player,
                context.itemStack(),
                context.slotIndex(),
                context.offhand()
        );
        if (state != null) state.tryDraw(player, context.itemStack());
    }

    /**
     * hideStartNanos is kept only for the elapsed time in complete's trace; the deadline uses the
     * clamped hide duration in milliseconds converted to nanoseconds.
     */
    private void beginHide(SwapSession session, GunClientState state, long now) {
        session.stage = SwapStage.HIDING;
        session.hideStartNanos = now;
        session.hideDeadlineNanos = now + Math.max(0L, state.getResolvedHideDurationMillis()) * 1_000_000L;
        session.lastProgressNanos = now;
        if (Constants.DEBUG_HIDE_ANIMATION) {
            LOGGER.info(
                    "[HideSwapTrace] begin-hide gun={} uuid={} state={} animation={} durationMs={}",
                    session.outgoingStack.method_7922(),
                    session.outgoingGunUuid,
                    state.getFireState(),
                    state.getResolvedHideAnimationName(),
                    state.getResolvedHideDurationMillis()
            );
        }
    }

    /**
     * An invalid destination falls back to the current field_7545. The diagnostics are read before
     * the session is dropped and the state canceled, because both change them.
     */
    private void complete(class_746 player, SwapSession session, GunClientState outgoingState, String reason) {
        int destination = class_1661.method_7380(session.destinationSlot)
                ? session.destinationSlot
                : player.method_31548().field_7545;
        GunClientState.FireState completedFireState = outgoingState != null
                ? outgoingState.getFireState()
                : null;
        boolean completedHidden = outgoingState != null
                && outgoingState.getFireState() == GunClientState.FireState.HIDDEN;
        AnimationController.State completedControllerState = Constants.DEBUG_HIDE_ANIMATION
                ? getHideControllerState(session)
                : null;
        activeSession = null;
        // A deferred change has not been applied yet, so the destination is always written; an
        // applied change is only corrected when it drifted.
        if (session.deferredSelection || player.method_31548().field_7545 != destination) {
            player.method_31548().field_7545 = destination;
        }
        if (outgoingState != null) {
            outgoingState.cancelHideForSwap();
            outgoingState.tryDeactivate(player, session.outgoingStack);
        }
        class_1799 incomingStack = player.method_6047();
        // keepFullHeight is true only when the incoming stack's item is an ItemExtra.
        rendererHandoff = new RendererHandoff(incomingStack, incomingStack.method_7909() instanceof ItemExtra);
        ClientEventHandler eventHandler = ClientEventHandler.getInstance();
        if (eventHandler != null) eventHandler.onMainHandSwapCompleted(player, session.outgoingSlot, destination, session.outgoingStack);
        // -1 marks a session that never reached HIDING, where hideStartNanos is still 0.
        long elapsedMs = session.hideStartNanos > 0
                ? Math.max(0L, (clock.nanoTime() - session.hideStartNanos) / 1_000_000L)
                : -1L;
        if (Constants.DEBUG_HIDE_ANIMATION) {
            LOGGER.info(
                    "[HideSwapTrace] complete source={} destination={} reason={} elapsedMs={} state={} hidden={} controllerState={}",
                    session.outgoingSlot,
                    destination,
                    reason,
                    elapsedMs,
                    completedFireState,
                    completedHidden,
                    completedControllerState
            );
        }
    }

    private static void logSessionStarted(
            SwapSession session,
            GunClientState state,
            boolean hideAccepted,
            String origin
    ) {
        if (!Constants.DEBUG_HIDE_ANIMATION) return;
        LOGGER.info(
                "[HideSwapTrace] session source={} gun={} uuid={} slots={}->{} deferred={} accepted={} stage={} state={}",
                origin,
                session.outgoingStack.method_7922(),
                session.outgoingGunUuid,
                session.outgoingSlot,
                session.destinationSlot,
                session.deferredSelection,
                hideAccepted,
                session.stage,
                state != null ? state.getFireState() : null
        );
    }

    /**
     * Restores field_7545 to the outgoing slot and redraws the gun only if its hide had begun. The
     * handoff keeps the outgoing stack at full height.
     */
    private void cancelToOutgoing(class_746 player, SwapSession session) {
        GunClientState outgoingState = resolveOutgoingState(player);
        activeSession = null;
        player.method_31548().field_7545 = session.outgoingSlot;
        if (outgoingState != null) {
            outgoingState.cancelHideForSwap();
            if (outgoingState.isHiding() || outgoingState.isHidden()) {
                outgoingState.tryDraw(player, session.outgoingStack);
            }
        }
        rendererHandoff = new RendererHandoff(session.outgoingStack, true);
        ClientEventHandler eventHandler = ClientEventHandler.getInstance();
        if (eventHandler != null) {
            eventHandler.onMainHandSwapCanceled(player, session.outgoingSlot);
        }
    }

    /**
     * Releases the trigger. If aiming, it stops aiming locally and sends an
     * AimingChangeRequestPacket with the state's ID, the slot and false, so the server leaves aim
     * as well.
     */
    private void prepareOutgoingState(
            class_746 player,
            class_1799 outgoingStack,
            int outgoingSlot,
            GunClientState outgoingState
    ) {
        if (outgoingState == null) return;
        outgoingState.setTrigger(false);
        if (outgoingState.isAiming()) {
            outgoingState.setAiming(false);
            Platform.getInstance()
                    .getNetworkService()
                    .sendToServer(new AimingChangeRequestPacket(
                            outgoingState.getId(),
                            outgoingSlot,
                            false
                    ));
        }
    }

    /**
     * A session matches only the same player object with the same UUID. A different object, even
     * with an equal UUID, gets null and so sees no session.
     */
    private SwapSession getSession(class_1657 player) {
        SwapSession session = activeSession;
        return session != null
                && player != null
                && session.player == player
                && Objects.equals(session.playerUuid, player.method_5667())
                ? session
                : null;
    }

    private DualSwapSession getDualSession(class_1657 player) {
        DualSwapSession session = dualSwapSession;
        return session != null
                && player != null
                && session.player == player
                && Objects.equals(session.playerUuid, player.method_5667())
                ? session
                : null;
    }

    private static boolean isUsablePlayer(class_1657 player) {
        return player != null && player.method_5805() && !player.method_31481();
    }

    /**
     * Linear scan over every slot counted by method_5439, comparing gun IDs; cost grows with
     * inventory size.
     */
    private static boolean outgoingStillExists(class_1657 player, SwapSession session) {
        if (session.outgoingGunUuid == null) return false;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (Objects.equals(session.outgoingGunUuid, GunItem.getItemStackId(player.method_31548().method_5438(i)))) return true;
        }
        return false;
    }

    /**
     * A committed action is firing or one of the six reload states. A pending hide after reload is
     * checked separately by the callers.
     */
    private static boolean isCommittedAction(GunClientState state) {
        if (state == null) return false;
        return state.isFiring() || isCommittedReload(state.getFireState());
    }

    private static boolean isCommittedReload(GunClientState.FireState state) {
        return switch (state) {
            case RELOAD, RELOAD_COOLDOWN, RELOAD_ITER, RELOAD_COOLDOWN_ITER, COMPLETE_RELOAD, COMPLETE_RELOAD_COOLDOWN -> true;
            default -> false;
        };
    }

    /**
     * Used only for the debug trace. It reads the hide_controller animation state for the stored
     * stack, or null for a non-gun or missing controller.
     */
    private static AnimationController.State getHideControllerState(SwapSession session) {
        if (!(session.outgoingStack.method_7909() instanceof GunItem gunItem)) return null;
        AnimationController<?> controller = gunItem.getGeoAnimationController(
                "hide_controller",
                session.outgoingStack,
                GunItem.getFirstPersonDisplayContext(session.player, class_1268.field_5808)
        );
        return controller != null ? controller.getAnimationState() : null;
    }

    /**
     * The same reference, both null included, matches. Otherwise both stacks must be non-empty and
     * carry equal non-null IDs, so two distinct stacks without IDs never match.
     */
    public static boolean matchesGunIdentity(class_1799 first, class_1799 second) {
        if (first == second) return true;
        if (first == null || second == null || first.method_7960() || second.method_7960()) return false;
        UUID firstId = GunItem.getItemStackId(first);
        UUID secondId = GunItem.getItemStackId(second);
        return firstId != null && secondId != null && Objects.equals(firstId, secondId);
    }

    /**
     * keepFullHeight is passed to the renderer along with the stack now in hand.
     */
    public record RendererHandoff(class_1799 incomingStack, boolean keepFullHeight) {}

    enum SwapStage {
        WAITING_FOR_COMMITTED_ACTION,
        HIDING
    }

    enum DualSwapStage {
        WAITING_FOR_COMMITTED_ACTION,
        HIDING,
        AWAITING_SERVER_SWAP
    }

    @FunctionalInterface
    interface NanoClock {
        long nanoTime();
    }

    /**
     * Holds one main-hand swap; the player, outgoing slot, stack, ID and state are fixed, while
     * the destination, stage and timing change as the session moves on.
     */
    private static final class SwapSession {
        private final class_746 player;
        private final UUID playerUuid;
        private final int outgoingSlot;
        private final class_1799 outgoingStack;
        private final UUID outgoingGunUuid;
        private final GunClientState outgoingState;
        private boolean deferredSelection;
        private int destinationSlot;
        private SwapStage stage;
        private long hideStartNanos;
        private long hideDeadlineNanos;
        private long lastProgressNanos;
        private GunClientState.FireState lastFireState;

        private SwapSession(
                class_746 player,
                int outgoingSlot,
                class_1799 outgoingStack,
                int destinationSlot,
                boolean deferredSelection,
                SwapStage stage,
                long nowNanos,
                GunClientState outgoingState
        ) {
            this.player = player;
            this.playerUuid = player.method_5667();
            this.outgoingSlot = outgoingSlot;
            // The visible stack is the result of method_7972, while the ID below is read from the
            // stack passed in.
            this.outgoingStack = outgoingStack.method_7972();
            this.outgoingGunUuid = GunItem.getItemStackId(outgoingStack);
            this.outgoingState = outgoingState;
            this.destinationSlot = destinationSlot;
            this.deferredSelection = deferredSelection;
            this.stage = stage;
            this.lastProgressNanos = nowNanos;
            // outgoingState must be non-null here; both callers return early on a null state.
            this.lastFireState = outgoingState.getFireState();
        }
    }

    /**
     * Holds one two-hand swap; either state may be null when that hand has no gun, and the IDs are
     * what advanceDualSwap checks against the crossed hands.
     */
    private static final class DualSwapSession {
        private final class_746 player;
        private final UUID playerUuid;
        private final class_1799 outgoingMainStack;
        private final class_1799 outgoingOffhandStack;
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

        private DualSwapSession(
                class_746 player,
                class_1799 outgoingMainStack,
                class_1799 outgoingOffhandStack,
                GunClientState outgoingMainState,
                GunClientState outgoingOffhandState,
                Runnable sendSwapPacket,
                DualSwapStage stage,
                long nowNanos
        ) {
            this.player = player;
            this.playerUuid = player.method_5667();
            this.outgoingMainStack = outgoingMainStack.method_7972();
            this.outgoingOffhandStack = outgoingOffhandStack.method_7972();
            this.outgoingMainId = GunItem.getItemStackId(outgoingMainStack);
            this.outgoingOffhandId = GunItem.getItemStackId(outgoingOffhandStack);
            this.outgoingMainState = outgoingMainState;
            this.outgoingOffhandState = outgoingOffhandState;
            this.sendSwapPacket = sendSwapPacket;
            this.stage = stage;
            this.lastProgressNanos = nowNanos;
            this.lastMainFireState = outgoingMainState != null
                    ? outgoingMainState.getFireState()
                    : null;
            this.lastOffhandFireState = outgoingOffhandState != null
                    ? outgoingOffhandState.getFireState()
                    : null;
        }
    }
}
