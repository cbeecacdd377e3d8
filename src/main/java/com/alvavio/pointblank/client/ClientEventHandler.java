package com.alvavio.pointblank.client;

import com.alvavio.pointblank.ClientBootstrapEventHandler;
import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.client.gui.SettingsScreen;
import com.alvavio.pointblank.event.CustomEvent;
import com.alvavio.pointblank.event.InputEvent;
import com.alvavio.pointblank.event.PreAttackEvent;
import com.alvavio.pointblank.event.TickEvent;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ItemExtra;
import com.alvavio.pointblank.network.AimingChangeRequestPacket;
import com.alvavio.pointblank.util.ClientUtil;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's client-side game event handling. Registered on the common event bus at client setup.
 */
public class ClientEventHandler {
    /**
     * The single instance that client setup registers on the event bus; the swap code calls back
     * into it.
     */
    private static final ClientEventHandler INSTANCE = new ClientEventHandler();

    private int trackedPlayerId = -1;
    /**
     * The main-hand slot as the mod last settled it; -1 until the first tick with the player.
     * While a slot change is pending, this is still the outgoing slot.
     */
    private int currentInventorySlot = -1;
    @Nullable
    private ItemStack pendingDrawSource;
    @Nullable
    private UUID pendingDrawGunId;
    /**
     * Whether the game's attack key was down at the last tick.
     */
    private boolean attackKeyDown;

    public static ClientEventHandler getInstance() {
        return INSTANCE;
    }

    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs on both phases, and before the trigger update, so the settled slot is current when
        // START reads the keys.
        updateGunHands(event.getPhase());
        if (event.getPhase() == TickEvent.Phase.START) {
            updateTriggerAndAiming();
        }
        if (event.getPhase() == TickEvent.Phase.END) {
            openSettingsOnKey();
        }
    }

    /**
     * While the main hand holds a gun, the game's attack and use clicks go to the gun, not to
     * the game.
     */
    public void onPreAttack(PreAttackEvent event) {
        cancelWhileGunHeld(event);
    }

    public void onInteractionKeyMappingTriggered(InputEvent.InteractionKeyMappingTriggered event) {
        cancelWhileGunHeld(event);
    }

    private static void cancelWhileGunHeld(CustomEvent event) {
        if (GunItem.resolveMainHandGunContext(ClientUtil.getClientPlayer()) != null) {
            event.setCanceled(true);
        }
    }

    /**
     * Pressing the game's attack key presses the main-held gun's trigger, releasing it lets the
     * trigger go; the use key held aims a gun that can aim. Each change of aiming is sent to the
     * server. Left alone while a hand swap runs, as the swap has released both, and while a
     * slot change is pending, so the incoming gun takes the keys once it settles.
     */
    private void updateTriggerAndAiming() {
        Options options = Minecraft.getInstance().options;
        // The trigger changes only on an edge of the attack key, so holding the key does not press
        // it again every tick.
        boolean attackDown = options.keyAttack.isDown();
        boolean attackChanged = attackDown != attackKeyDown;
        // Updated before the early return below. A press made while a swap or a slot change is
        // pending therefore does not fire the trigger afterwards, but a later release still lets
        // the trigger go.
        attackKeyDown = attackDown;
        GunClientState state = GunClientState.getMainHeldState();
        Player player = ClientUtil.getClientPlayer();
        if (state == null || GunHandSwapCoordinator.getInstance().hasActiveSwap(player)
                || player instanceof LocalPlayer localPlayer && hasPendingMainHandSlotChange(localPlayer)) {
            return;
        }
        if (attackChanged) {
            state.setTrigger(attackDown);
        }
        // Releasing the use key, or holding a gun that cannot aim, ends aiming.
        boolean aiming = options.keyUse.isDown() && state.getGunItem().isAimingEnabled();
        if (aiming != state.isAiming()) {
            state.setAiming(aiming);
            // Sent only when aiming changes, with the gun's id and the selected slot.
            Platform.getInstance().getNetworkService().sendToServer(new AimingChangeRequestPacket(
                    state.getId(), player.getInventory().getSelectedSlot(), aiming));
        }
    }

    /**
     * At the start of a tick, before the game reads its keys, takes over the swap-hands key. At
     * both phases, offers a changed hotbar selection to GunHandSwapCoordinator; at the end,
     * settles a change that no hand swap holds back.
     */
    private void updateGunHands(TickEvent.Phase phase) {
        // With no local player, every tracked value resets to -1. The coordinator is cleared only
        // once, on the first tick without a player.
        if (!(ClientUtil.getClientPlayer() instanceof LocalPlayer player)) {
            resetGunHands(-1);
            return;
        }
        // A different entity id drops all slot and draw state that belonged to the previous
        // player.
        if (player.getId() != trackedPlayerId) {
            resetGunHands(player.getId());
        }
        GunHandSwapCoordinator coordinator = GunHandSwapCoordinator.getInstance();
        if (phase == TickEvent.Phase.START) {
            // These run at START only, so they happen once a tick and before the game reads its
            // keys.
            SelectedMainHandQuickMoveTracker.getInstance().observeSelectedSlot(player);
            coordinator.recoverStaleSwap(player);
            handleSwapHandsKey(player, coordinator);
        }

        Inventory inventory = player.getInventory();
        int selectedSlot = inventory.getSelectedSlot();
        if (selectedSlot == currentInventorySlot) {
            return;
        }
        // On the first selection there is no outgoing slot, so it is never deferred.
        if (currentInventorySlot >= 0) {
            // The coordinator decides before the change takes effect, so the outgoing slot is
            // selected again while it does.
            inventory.setSelectedSlot(currentInventorySlot);
            // The coordinator took the change: the outgoing slot stays selected, and
            // onDeferredMainHandSlotApplied settles it later.
            if (coordinator.tryQueueDeferredMainHandSlotChange(player, selectedSlot)) {
                return;
            }
            // Not deferred, so the player's choice is restored.
            inventory.setSelectedSlot(selectedSlot);
        }
        // A main-hand swap armed for this change settles it when it completes.
        if (phase == TickEvent.Phase.END && !coordinator.hasActiveMainHandSwap(player)) {
            // For example, moving from slot 2 to slot 5 keeps this at 2 through START, so the
            // change reads as pending for the rest of that tick. It becomes 5 at END.
            currentInventorySlot = selectedSlot;
        }
    }

    /**
     * A click of the settings key opens the settings screen over the game.
     */
    private void openSettingsOnKey() {
        Minecraft minecraft = Minecraft.getInstance();
        // consumeClick runs first, so a click made while a screen is open is used up and does not
        // open the settings screen afterwards.
        if (ClientBootstrapEventHandler.settingsKey.consumeClick() && minecraft.screen == null) {
            minecraft.setScreen(new SettingsScreen());
        }
    }

    /**
     * Presses while a gun is in either hand or a swap runs go to the coordinator; a press it does
     * not take swaps the hands as the game does.
     */
    private void handleSwapHandsKey(LocalPlayer player, GunHandSwapCoordinator coordinator) {
        // No gun and no swap: the method returns without taking any clicks, and the game handles
        // the key itself.
        if (GunItem.resolveMainHandGunContext(player) == null
                && GunItem.resolveOffhandGunContext(player) == null
                && !coordinator.hasActiveSwap(player)) {
            return;
        }
        KeyMapping swapKey = Minecraft.getInstance().options.keySwapOffhand;
        // Every queued click is taken here, so the game sees none of them this tick.
        while (swapKey.consumeClick()) {
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            // A press that the coordinator does not take is sent as the game's own swap request.
            // Without a connection, the press is dropped.
            if (!coordinator.handleOffhandSwapKey(player) && connection != null) {
                connection.send(new ServerboundPlayerActionPacket(
                        ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND, BlockPos.ZERO, Direction.DOWN));
            }
        }
    }

    private void resetGunHands(int playerId) {
        // Repeated resets for the same id, such as every tick without a player, clear the
        // coordinator only once.
        if (trackedPlayerId != playerId) {
            GunHandSwapCoordinator.getInstance().clear();
        }
        trackedPlayerId = playerId;
        // -1 makes the next selection count as the initial one, which is settled without deferral.
        currentInventorySlot = -1;
        pendingDrawSource = null;
        pendingDrawGunId = null;
    }

    /**
     * Called each tick while a main-hand swap runs. True on the tick it completes, which settles
     * the pending slot change.
     */
    public boolean completeHandSwapIfReady(LocalPlayer player) {
        if (!GunHandSwapCoordinator.getInstance().pollCompletedMainHandSwap(player)) {
            return false;
        }
        // Settles on whatever slot is selected now, which the swap may have changed.
        currentInventorySlot = player.getInventory().getSelectedSlot();
        return true;
    }

    /**
     * Called each tick while an offhand swap runs, with the stacks the hands show. True on the
     * tick the swap is seen to complete.
     */
    public boolean advanceOffhandSwapIfReady(LocalPlayer player, ItemStack visibleMainHand, ItemStack visibleOffHand) {
        return GunHandSwapCoordinator.getInstance().advanceOffhandSwap(player, visibleMainHand, visibleOffHand);
    }

    /**
     * True while the selected hotbar slot differs from the one last settled, including the first
     * selection seen for a player.
     */
    public boolean hasPendingMainHandSlotChange(LocalPlayer player) {
        // A player other than the tracked one always counts as pending, until the next
        // updateGunHands resets the tracking.
        return player != null
                && (player.getId() != trackedPlayerId || player.getInventory().getSelectedSlot() != currentInventorySlot);
    }

    public int getCurrentInventorySlot() {
        return currentInventorySlot;
    }

    /**
     * True until the first selection of the player is settled.
     */
    public boolean isInitialSlotUpdatePending() {
        return currentInventorySlot < 0;
    }

    /**
     * A postponed slot change was applied once the outgoing gun was hidden; nothing is left to
     * hide for it.
     */
    public void onDeferredMainHandSlotApplied(LocalPlayer player, int previousSlot, int selectedSlot) {
        currentInventorySlot = selectedSlot;
    }

    /**
     * True while a gun selected in place of a plain item waits for that item to be lowered. The
     * wait starts when such a slot change is first seen and ends with
     * completeVanillaToGunMainHandDraw or once the main hand no longer holds that gun.
     */
    public boolean hasPendingVanillaToGunMainHandDraw(LocalPlayer player, ItemStack currentMainHand) {
        UUID currentId = GunItem.getItemStackId(currentMainHand);
        // A wait starts only when none runs, the main hand holds a gun with an id, a slot has been
        // settled, and a slot change is pending.
        if (pendingDrawGunId == null && currentId != null && currentInventorySlot >= 0 && hasPendingMainHandSlotChange(player)) {
            // While the change is pending, currentInventorySlot is still the outgoing slot, so
            // this reads the item being put away.
            ItemStack outgoing = player.getInventory().getItem(currentInventorySlot);
            // An empty outgoing hand, or an outgoing item that is itself an ItemExtra, starts no
            // wait.
            if (!outgoing.isEmpty() && !(outgoing.getItem() instanceof ItemExtra)) {
                pendingDrawSource = outgoing;
                pendingDrawGunId = currentId;
            }
        }
        // Any other main hand ends the wait, including a stack with no gun id.
        if (pendingDrawGunId != null && !pendingDrawGunId.equals(currentId)) {
            completeVanillaToGunMainHandDraw(player);
        }
        return pendingDrawGunId != null;
    }

    /**
     * The plain item being lowered before the gun is drawn, or null when no such draw waits.
     */
    @Nullable
    public ItemStack getPendingVanillaToGunMainHandDrawSource(LocalPlayer player, ItemStack currentMainHand) {
        // Asking can start or end the wait as a side effect, exactly as
        // hasPendingVanillaToGunMainHandDraw does.
        return hasPendingVanillaToGunMainHandDraw(player, currentMainHand) ? pendingDrawSource : null;
    }

    public void completeVanillaToGunMainHandDraw(LocalPlayer player) {
        pendingDrawSource = null;
        pendingDrawGunId = null;
    }

    // The aiming zoom, read by the game renderer's mixin.

    /**
     * True while the main-held gun is aimed and scopes cannot show the picture-in-picture view, so
     * the zoom falls back to the game's field of view.
     */
    public static boolean isPipFallbackZoomActive() {
        GunClientState state = GunClientState.getMainHeldState();
        return state != null && state.isAiming() && !ClientSystem.isPipEnabled();
    }

    /**
     * The field of view the held gun is drawn with during the fallback zoom; zero or less keeps
     * the game's. No gun sets a zoom field of view yet, so it is zero.
     */
    public static double getGunFov() {
        return 0;
    }
}
