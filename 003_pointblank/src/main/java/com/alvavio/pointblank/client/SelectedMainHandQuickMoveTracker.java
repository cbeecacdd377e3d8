package com.alvavio.pointblank.client;

import com.alvavio.pointblank.item.GunItem;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

/**
 * Single shared instance remembering one gun stack for one player's selected slot; -1 ids and null
 * fields mean nothing is tracked.
 */
public final class SelectedMainHandQuickMoveTracker {
    private static final SelectedMainHandQuickMoveTracker INSTANCE = new SelectedMainHandQuickMoveTracker();

    private int trackedPlayerId = -1;
    private int trackedSelectedSlot = -1;
    @Nullable
    private class_1792 trackedItem;
    @Nullable
    private UUID trackedStateId;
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

    public void recordQuickMoveCandidate(@Nullable class_746 player, class_1799 sourceStack) {
        if (player == null || sourceStack == null || sourceStack.method_7960()) {
            return;
        }

        if (!(sourceStack.method_7909() instanceof GunItem)) {
            return;
        }

        int selectedSlot = player.method_31548().method_67532();
        class_1799 selectedStack = player.method_31548().method_5438(selectedSlot);

        // Only track when the gun is being moved into an empty selected slot
        if (selectedStack != null && !selectedStack.method_7960()) {
            return;
        }

        UUID sourceStateId = GunItem.getItemStackId(sourceStack);
        if (sourceStateId == null) {
            return;
        }

        trackedPlayerId = player.method_5628();
        trackedSelectedSlot = selectedSlot;
        trackedItem = sourceStack.method_7909();
        trackedStateId = sourceStateId;
        // Both ids start equal. fallbackStateId keeps the id seen at record time, while
        // trackedStateId follows later id changes.
        fallbackStateId = sourceStateId;
    }

    public void observeSelectedSlot(@Nullable class_746 player) {
        // A different player or selected slot drops the whole record.
        if (player == null || trackedPlayerId != player.method_5628()) {
            clear();
            return;
        }

        if (player.method_31548().method_67532() != trackedSelectedSlot) {
            clear();
            return;
        }

        class_1799 selectedStack = player.method_6047();
        if (selectedStack == null || selectedStack.method_7960()) {
            // The slot may still be empty while the container screen is open and the move is pending
            if (!(class_310.method_1551().field_1755 instanceof class_465<?>)) {
                clear();
            }
            return;
        }

        if (!(selectedStack.method_7909() instanceof GunItem) || selectedStack.method_7909() != trackedItem) {
            clear();
            return;
        }

        // A null id keeps the last known id rather than erasing it.
        UUID currentStateId = GunItem.getItemStackId(selectedStack);
        if (currentStateId != null) {
            trackedStateId = currentStateId;
        }
    }

    @Nullable
    public UUID resolveRecordedStateId(@Nullable class_1657 player, @Nullable class_1799 itemStack, int slotIndex, boolean isOffhand) {
        // Offhand lookups always return null; only the tracked selected slot can match.
        if (player == null || isOffhand || fallbackStateId == null || trackedItem == null || trackedPlayerId != player.method_5628()) {
            return null;
        }

        if (itemStack == null || itemStack.method_7960() || itemStack.method_7909() != trackedItem) {
            return null;
        }

        // A slot index of -1 stands for the currently selected slot
        int effectiveSlotIndex = slotIndex == -1 ? player.method_31548().method_67532() : slotIndex;
        if (effectiveSlotIndex != trackedSelectedSlot) {
            return null;
        }

        // This is the id captured when the move was recorded, even if the stack's id has changed
        // since.
        return fallbackStateId;
    }

    @Nullable
    public UUID resolveTrackedStateId(@Nullable class_1657 player, @Nullable class_1799 itemStack, int slotIndex, boolean isOffhand) {
        if (player == null || isOffhand || trackedStateId == null || trackedItem == null || trackedPlayerId != player.method_5628()) {
            return null;
        }

        if (itemStack == null || itemStack.method_7960() || itemStack.method_7909() != trackedItem) {
            return null;
        }

        int effectiveSlotIndex = slotIndex == -1 ? player.method_31548().method_67532() : slotIndex;
        if (effectiveSlotIndex != trackedSelectedSlot) {
            return null;
        }

        // Unlike resolveRecordedStateId, this lookup also updates trackedStateId, so calling it
        // changes later results.
        UUID currentStateId = GunItem.getItemStackId(itemStack);
        if (currentStateId != null) {
            trackedStateId = currentStateId;
        }

        return trackedStateId;
    }
}
