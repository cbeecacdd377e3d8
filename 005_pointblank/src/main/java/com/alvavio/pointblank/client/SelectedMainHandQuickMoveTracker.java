/*
 * Client-side singleton that remembers the state id of a gun stack quick-moved while the player's
 * selected hotbar slot is empty, so later lookups for that slot can recover the id.
 * recordQuickMoveCandidate arms the tracking, observeSelectedSlot keeps it alive or clears it as
 * the player's hand changes, and the two resolve methods answer slot queries from the stored
 * fields. Every caller shares one mutable instance.
 */
package com.alvavio.pointblank.client;

import com.alvavio.pointblank.item.GunItem;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class SelectedMainHandQuickMoveTracker {
   private static final SelectedMainHandQuickMoveTracker INSTANCE = new SelectedMainHandQuickMoveTracker();
   /**
    * The -1 values and null item mean nothing is tracked, and matchesTrackedSlot rejects every
    * query while trackedItem is null.
    */
   private int trackedPlayerId = -1;
   private int trackedSelectedSlot = -1;
   @Nullable
   private Item trackedItem;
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
      this.trackedPlayerId = -1;
      this.trackedSelectedSlot = -1;
      this.trackedItem = null;
      this.trackedStateId = null;
      this.fallbackStateId = null;
   }

   /**
    * Arms only for a non-empty gun stack with a non-null id while the selected slot is empty; any
    * other call leaves the previous state untouched.
    */
   public void recordQuickMoveCandidate(@Nullable LocalPlayer player, ItemStack sourceStack) {
      if (player != null && sourceStack != null && !sourceStack.isEmpty() && sourceStack.getItem() instanceof GunItem) {
         int selectedSlot = player.getInventory().selected;
         ItemStack selectedStack = player.getInventory().getItem(selectedSlot);
         if (selectedStack == null || selectedStack.isEmpty()) {
            UUID sourceStateId = GunItem.getItemStackId(sourceStack);
            if (sourceStateId != null) {
               this.trackedPlayerId = player.getId();
               this.trackedSelectedSlot = selectedSlot;
               this.trackedItem = sourceStack.getItem();
               this.trackedStateId = sourceStateId;
               this.fallbackStateId = sourceStateId;
            }
         }
      }
   }

   public void observeSelectedSlot(@Nullable LocalPlayer player) {
      // Switching player or hotbar slot drops the tracking.
      if (player == null || this.trackedPlayerId != player.getId() || player.getInventory().selected != this.trackedSelectedSlot) {
         this.clear();
      } else {
         ItemStack selectedStack = player.getMainHandItem();
         if (selectedStack == null || selectedStack.isEmpty()) {
            // An empty hand is only expected while a container screen is still open
            Screen previousScreen = Minecraft.getInstance().screen;
            if (!(previousScreen instanceof AbstractContainerScreen<?>)) {
               this.clear();
            }

         } else if (!(selectedStack.getItem() instanceof GunItem) || selectedStack.getItem() != this.trackedItem) {
            this.clear();
         } else {
            UUID currentStateId = GunItem.getItemStackId(selectedStack);
            // A stack without an id keeps the last known id instead of overwriting it with null.
            if (currentStateId != null) {
               this.trackedStateId = currentStateId;
            }

         }
      }
   }

   @Nullable
   public UUID resolveRecordedStateId(@Nullable Player player, @Nullable ItemStack itemStack, int slotIndex, boolean isOffhand) {
      return this.matchesTrackedSlot(player, itemStack, slotIndex, isOffhand) && this.fallbackStateId != null ? this.fallbackStateId : null;
   }

   @Nullable
   public UUID resolveTrackedStateId(@Nullable Player player, @Nullable ItemStack itemStack, int slotIndex, boolean isOffhand) {
      if (!this.matchesTrackedSlot(player, itemStack, slotIndex, isOffhand)) {
         return null;
      } else if (this.trackedStateId == null) {
         return null;
      } else {
         // The queried stack's id, when present, replaces the stored one, so later calls return
         // it.
         UUID currentStateId = GunItem.getItemStackId(itemStack);
         if (currentStateId != null) {
            this.trackedStateId = currentStateId;
         }

         return this.trackedStateId;
      }
   }

   private boolean matchesTrackedSlot(@Nullable Player player, @Nullable ItemStack itemStack, int slotIndex, boolean isOffhand) {
      // Off-hand slots never match because only the selected main-hand slot is tracked.
      if (player != null && !isOffhand && this.trackedItem != null && this.trackedPlayerId == player.getId()) {
         if (itemStack != null && !itemStack.isEmpty() && itemStack.getItem() == this.trackedItem) {
            // A slot index of -1 stands for the currently selected slot
            int effectiveSlotIndex = slotIndex == -1 ? player.getInventory().selected : slotIndex;
            return effectiveSlotIndex == this.trackedSelectedSlot;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }
}
