package com.alvavio.pointblank.client;

import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.util.ClientUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The client's state of one gun: its fire state, trigger and aiming. There is one state per gun
 * id; it advances each client tick the gun spends in the local player's inventory.
 */
public class GunClientState {
    /**
     * Keyed by state id. Nothing in this class removes an entry, so a state outlives the stack it
     * was made for. HashMap has no locking.
     */
    private static final Map<UUID, GunClientState> STATES = new HashMap<>();
    /**
     * Aiming in, or out, takes this long, in milliseconds.
     */
    private static final long AIMING_DURATION = 150;

    public enum FireState {
        IDLE,
        DRAW,
        PREPARE_RELOAD_ITER,
        PREPARE_RELOAD_COOLDOWN_ITER,
        RELOAD,
        RELOAD_COOLDOWN,
        RELOAD_ITER,
        RELOAD_COOLDOWN_ITER,
        COMPLETE_RELOAD,
        COMPLETE_RELOAD_COOLDOWN,
        PREPARE_FIRE_SINGLE,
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
        COMPLETE_FIRE_COOLDOWN,
        HIDING,
        HIDDEN
    }

    private final UUID id;
    private final GunItem gunItem;
    private FireState fireState = FireState.IDLE;
    /**
     * Set at construction, so a new state counts its first IDLE period from creation.
     */
    private long stateStartNanos = System.nanoTime();
    private boolean trigger;
    private boolean aiming;
    private boolean pendingHideAfterReload;
    /**
     * Its direction changes only through setAiming, so the aiming flag and the interpolator stay
     * in step.
     */
    private final BiDirectionalInterpolator aimingInterpolator = new BiDirectionalInterpolator(AIMING_DURATION);

    private GunClientState(UUID id, GunItem gunItem) {
        this.id = id;
        this.gunItem = gunItem;
    }

    /**
     * The state of the gun stack in this slot (40 for the offhand), created on first use. A gun
     * shift-clicked into the selected slot keeps the state it had before the move, even when the
     * move gave the stack a new id. Null for a non-gun stack or a gun without an id.
     */
    @Nullable
    public static GunClientState getState(Player player, ItemStack itemStack, int slotIndex, boolean isOffhand) {
        if (player == null || itemStack == null || !(itemStack.getItem() instanceof GunItem gunItem)) {
            return null;
        }
        // The recorded id comes first, so after a quick move the state made for the old id is
        // reused instead of a fresh one for the new id.
        UUID stateId = SelectedMainHandQuickMoveTracker.getInstance().resolveRecordedStateId(player, itemStack, slotIndex, isOffhand);
        if (stateId == null) {
            stateId = GunItem.getItemStackId(itemStack);
        }
        if (stateId == null) {
            return null;
        }
        // The gun item is fixed by the first call for an id; a later stack with that id but
        // another GunItem still gets this state.
        return STATES.computeIfAbsent(stateId, key -> new GunClientState(key, gunItem));
    }

    /**
     * The state of the gun in the local player's main hand; null outside a world and when that
     * hand holds no gun with an id.
     */
    @Nullable
    public static GunClientState getMainHeldState() {
        Player player = ClientUtil.getClientPlayer();
        if (player == null) {
            return null;
        }
        // The selected slot is passed so the quick-move tracker can match its recorded slot.
        return getState(player, player.getMainHandItem(), player.getInventory().getSelectedSlot(), false);
    }

    public UUID getId() {
        return id;
    }

    public FireState getFireState() {
        return fireState;
    }

    public boolean isAiming() {
        return aiming;
    }

    public void setAiming(boolean aiming) {
        this.aiming = aiming;
        aimingInterpolator.setForward(aiming);
    }

    public GunItem getGunItem() {
        return gunItem;
    }

    /**
     * The gun's controller of that name: "aiming" is the aiming progress (a
     * BiDirectionalInterpolator from 0, at rest, to 1, aimed); null for a name the gun has no
     * controller of.
     */
    @Nullable
    public Object getAnimationController(String name) {
        // The match is exact and case-sensitive.
        return name.equals("aiming") ? aimingInterpolator : null;
    }

    /**
     * No gun has an inspect animation yet, so none is being inspected.
     */
    public boolean isInspecting() {
        return false;
    }

    public void setTrigger(boolean trigger) {
        this.trigger = trigger;
    }

    public boolean isDrawing() {
        return fireState == FireState.DRAW;
    }

    public boolean isFiring() {
        return switch (fireState) {
            case PREPARE_FIRE_SINGLE, PREPARE_FIRE_COOLDOWN_SINGLE, PREPARE_FIRE_AUTO, PREPARE_FIRE_COOLDOWN_AUTO,
                 PREPARE_FIRE_BURST, PREPARE_FIRE_COOLDOWN_BURST, FIRE_SINGLE, FIRE_COOLDOWN_SINGLE, FIRE_AUTO,
                 FIRE_COOLDOWN_AUTO, FIRE_BURST, FIRE_COOLDOWN_BURST, COMPLETE_FIRE, COMPLETE_FIRE_COOLDOWN -> true;
            default -> false;
        };
    }

    /**
     * Reloading includes the completing phases.
     */
    public boolean isReloading() {
        return switch (fireState) {
            case RELOAD, RELOAD_COOLDOWN, RELOAD_ITER, RELOAD_COOLDOWN_ITER, COMPLETE_RELOAD, COMPLETE_RELOAD_COOLDOWN -> true;
            default -> false;
        };
    }

    public boolean isPreparingReload() {
        return fireState == FireState.PREPARE_RELOAD_ITER || fireState == FireState.PREPARE_RELOAD_COOLDOWN_ITER;
    }

    public boolean hasPendingHideAfterReload() {
        return pendingHideAfterReload;
    }

    /**
     * Starts hiding an idle or drawing gun. True when the gun is hiding or hidden afterwards; a
     * gun busy firing or reloading does not hide.
     */
    public boolean tryHide(Player player, ItemStack itemStack) {
        // Already hiding or hidden counts as success and does not restart the hide timer.
        if (fireState == FireState.HIDING || fireState == FireState.HIDDEN) {
            return true;
        }
        // Firing and reload phases refuse; requestHideForSwap defers the hide during a reload
        // instead.
        if (fireState != FireState.IDLE && fireState != FireState.DRAW) {
            return false;
        }
        setFireState(player, itemStack, FireState.HIDING);
        return true;
    }

    /**
     * Hides the gun now, or once its reload completes. False when neither can happen.
     */
    public boolean requestHideForSwap(Player player, ItemStack itemStack) {
        // The flag is read at the end of updateState, which hides the gun once both reload checks
        // turn false.
        if (isReloading() || isPreparingReload()) {
            pendingHideAfterReload = true;
            return true;
        }
        return tryHide(player, itemStack);
    }

    public void cancelHideForSwap() {
        pendingHideAfterReload = false;
    }

    /**
     * Releases the trigger, stops aiming and drops a pending hide. True when any of them was on.
     */
    public boolean tryDeactivate(Player player, ItemStack itemStack) {
        // Read before clearing, so the result reflects the state on entry. setAiming(false) also
        // turns the interpolator back toward rest.
        boolean wasActive = trigger || aiming || pendingHideAfterReload;
        trigger = false;
        setAiming(false);
        pendingHideAfterReload = false;
        return wasActive;
    }

    /**
     * One client tick of the gun. A hidden gun is drawn again once it is held while no hand swap
     * runs; a held idle gun with the trigger pressed fires a single shot, which takes the press.
     */
    public void updateState(Player player, ItemStack itemStack, boolean held) {
        // Whole milliseconds, rounded down: 149.9 ms elapsed reads as 149, so a 150 ms cooldown
        // waits a full 150 ms.
        long elapsedMillis = (System.nanoTime() - stateStartNanos) / 1_000_000L;
        switch (fireState) {
            case HIDING -> {
                if (elapsedMillis >= gunItem.getHideCooldownDuration(player, this, itemStack)) {
                    setFireState(player, itemStack, FireState.HIDDEN);
                }
            }
            case HIDDEN -> {
                // A held hidden gun stays hidden while a hand swap is active for the player.
                if (held && !GunHandSwapCoordinator.getInstance().hasActiveSwap(player)) {
                    setFireState(player, itemStack, FireState.DRAW);
                }
            }
            case DRAW -> {
                if (elapsedMillis >= gunItem.getDrawCooldownDuration(player, this, itemStack)) {
                    setFireState(player, itemStack, FireState.IDLE);
                }
            }
            case IDLE -> {
                if (held && trigger) {
                    // The press is taken, so holding the trigger gives one shot; another shot
                    // needs setTrigger(true) again.
                    trigger = false;
                    setFireState(player, itemStack, FireState.FIRE_SINGLE);
                }
            }
            // FIRE_SINGLE lasts one tick; the fire cooldown is timed from entering
            // FIRE_COOLDOWN_SINGLE.
            case FIRE_SINGLE -> setFireState(player, itemStack, FireState.FIRE_COOLDOWN_SINGLE);
            // RELOAD likewise lasts one tick, and the reload cooldown is timed from entering
            // RELOAD_COOLDOWN.
            case RELOAD -> setFireState(player, itemStack, FireState.RELOAD_COOLDOWN);
            case RELOAD_COOLDOWN -> {
                if (elapsedMillis >= gunItem.getReloadCooldownDuration(player, this, itemStack)) {
                    setFireState(player, itemStack, FireState.IDLE);
                }
            }
            case FIRE_COOLDOWN_SINGLE -> {
                if (elapsedMillis >= gunItem.getFireCooldownDuration(player, this, itemStack)) {
                    setFireState(player, itemStack, FireState.IDLE);
                }
            }
            // This method never leaves any other state, such as the auto, burst, iterated or
            // completing phases.
            default -> {
            }
        }
        // Runs after the switch, so a reload that ends this tick moves to HIDING in the same tick.
        // The flag is cleared first, so a refused hide is dropped, not retried.
        if (pendingHideAfterReload && !isReloading() && !isPreparingReload()) {
            pendingHideAfterReload = false;
            tryHide(player, itemStack);
        }
    }

    /**
     * Tells the gun's controllers of the state entered, so that they queue the reset of their
     * animation.
     */
    private void setFireState(Player player, ItemStack itemStack, FireState fireState) {
        FireState previous = this.fireState;
        this.fireState = fireState;
        // The timer restarts on every entry, even when the new state equals the old one.
        this.stateStartNanos = System.nanoTime();
        // The gun item picks the listeners from the previous and new state; each one only queues a
        // reset here.
        for (GunStateListener listener : gunItem.getStateListeners(itemStack, previous, fireState)) {
            listener.scheduleReset(player, this, itemStack);
        }
    }

    // Reloads: what the gun animations' timers go by.

    /**
     * The reload phase of the state; null while the gun does not reload.
     */
    @Nullable
    public GunItem.ReloadPhase getReloadPhase() {
        return switch (fireState) {
            case PREPARE_RELOAD_ITER, PREPARE_RELOAD_COOLDOWN_ITER -> GunItem.ReloadPhase.PREPARING;
            case RELOAD, RELOAD_COOLDOWN, RELOAD_ITER, RELOAD_COOLDOWN_ITER -> GunItem.ReloadPhase.RELOADING;
            case COMPLETE_RELOAD, COMPLETE_RELOAD_COOLDOWN -> GunItem.ReloadPhase.COMPLETING;
            default -> null;
        };
    }

    /**
     * Starts reloading an idle gun; it reloads for the gun's reload cooldown. False when the gun
     * is busy.
     */
    public boolean tryReload(Player player, ItemStack itemStack) {
        // Only IDLE can start a reload; drawing, hiding, firing and reloading guns all refuse.
        if (fireState != FireState.IDLE) {
            return false;
        }
        setFireState(player, itemStack, FireState.RELOAD);
        return true;
    }
}
