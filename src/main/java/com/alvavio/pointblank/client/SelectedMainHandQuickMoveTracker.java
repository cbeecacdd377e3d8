/*
 * Remembers a gun stack that the local player quick-moves into an empty selected hotbar slot, so
 * that the stack's state id can be recovered afterwards. recordQuickMoveCandidate stores the
 * player id, slot, item and id. observeSelectedSlot clears everything once the player, the
 * selected slot or the item stops matching, and otherwise refreshes the current id. The two
 * resolve methods answer only for the same player, outside the offhand, with a matching item and
 * slot. One returns the id captured at the move, the other the latest one seen, and all of this
 * state sits in one shared instance.
 */
package com.alvavio.pointblank.client;

import com.alvavio.pointblank.item.GunItem;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class SelectedMainHandQuickMoveTracker {
    private static final SelectedMainHandQuickMoveTracker INSTANCE = new SelectedMainHandQuickMoveTracker();

    /**
     * The value -1 means no player or slot is tracked, and clear() restores it.
     */
    private int trackedPlayerId = -1;
    private int trackedSelectedSlot = -1;
    @Nullable
    private Item trackedItem;
    @Nullable
    private UUID trackedStateId;
    /**
     * Set only when a candidate is recorded and never refreshed, so it keeps the id from the
     * moment of the move, while trackedStateId follows later changes.
     */
    @Nullable
    private UUID fallbackStateId;

    private SelectedMainHandQuickMoveTracker() {
    }

    public static SelectedMainHandQuickMoveTracker getInstance() {
        return INSTANCE;
    }

    public void clear() {
        trackedPlayerId = -1;
        trackedSelectedSlot = -1;
        trackedItem = null;
        trackedStateId = null;
        fallbackStateId = null;
    }

    public void recordQuickMoveCandidate(@Nullable LocalPlayer player, ItemStack sourceStack) {
        // Each early return below leaves any earlier candidate in place rather than clearing it.
        if (player == null || sourceStack == null || sourceStack.isEmpty()) {
            return;
        }

        if (!(sourceStack.getItem() instanceof GunItem)) {
            return;
        }

        int selectedSlot = player.getInventory().getSelectedSlot();
        ItemStack selectedStack = player.getInventory().getItem(selectedSlot);

        // Only track when the gun is being moved into an empty selected slot
        if (selectedStack != null && !selectedStack.isEmpty()) {
            return;
        }

        UUID sourceStateId = GunItem.getItemStackId(sourceStack);
        if (sourceStateId == null) {
            return;
        }

        trackedPlayerId = player.getId();
        trackedSelectedSlot = selectedSlot;
        trackedItem = sourceStack.getItem();
        trackedStateId = sourceStateId;
        // Both ids start equal and can drift apart only through later refreshes of trackedStateId.
        fallbackStateId = sourceStateId;
    }

    public void observeSelectedSlot(@Nullable LocalPlayer player) {
        if (player == null || trackedPlayerId != player.getId()) {
            clear();
            return;
        }

        if (player.getInventory().getSelectedSlot() != trackedSelectedSlot) {
            clear();
            return;
        }

        ItemStack selectedStack = player.getMainHandItem();
        if (selectedStack == null || selectedStack.isEmpty()) {
            // The slot may still be empty while the container screen is open and the move is pending
            if (!(Minecraft.getInstance().screen instanceof AbstractContainerScreen<?>)) {
                clear();
            }
            return;
        }

        // Items are compared by identity, so a different gun in the slot also ends tracking.
        if (!(selectedStack.getItem() instanceof GunItem) || selectedStack.getItem() != trackedItem) {
            clear();
            return;
        }

        UUID currentStateId = GunItem.getItemStackId(selectedStack);
        // A stack without an id keeps the last known id instead of erasing it.
        if (currentStateId != null) {
            trackedStateId = currentStateId;
        }
    }

    @Nullable
    public UUID resolveRecordedStateId(@Nullable Player player, @Nullable ItemStack itemStack, int slotIndex, boolean isOffhand) {
        if (player == null || isOffhand || fallbackStateId == null || trackedItem == null || trackedPlayerId != player.getId()) {
            return null;
        }

        if (itemStack == null || itemStack.isEmpty() || itemStack.getItem() != trackedItem) {
            return null;
        }

        // A slot index of -1 stands for the currently selected slot
        int effectiveSlotIndex = slotIndex == -1 ? player.getInventory().getSelectedSlot() : slotIndex;
        // For example, with tracked slot 3, a slotIndex of -1 while slot 3 is selected passes, but
        // a slotIndex of 4 returns null.
        if (effectiveSlotIndex != trackedSelectedSlot) {
            return null;
        }

        // Returns the original id even after observeSelectedSlot has recorded a newer one.
        return fallbackStateId;
    }

    @Nullable
    public UUID resolveTrackedStateId(@Nullable Player player, @Nullable ItemStack itemStack, int slotIndex, boolean isOffhand) {
        if (player == null || isOffhand || trackedStateId == null || trackedItem == null || trackedPlayerId != player.getId()) {
            return null;
        }

        if (itemStack == null || itemStack.isEmpty() || itemStack.getItem() != trackedItem) {
            return null;
        }

        int effectiveSlotIndex = slotIndex == -1 ? player.getInventory().getSelectedSlot() : slotIndex;
        if (effectiveSlotIndex != trackedSelectedSlot) {
            return null;
        }

        // Unlike resolveRecordedStateId, this lookup also updates trackedStateId as a side effect.
        UUID currentStateId = GunItem.getItemStackId(itemStack);
        if (currentStateId != null) {
            trackedStateId = currentStateId;
        }

        return trackedStateId;
    }
}
