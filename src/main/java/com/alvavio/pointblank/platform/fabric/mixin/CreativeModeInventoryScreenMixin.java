/*
 * Records shift-click quick-move candidates on the creative inventory screen with
 * SelectedMainHandQuickMoveTracker, passing the local player and the stack in the clicked slot.
 */
package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.client.SelectedMainHandQuickMoveTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenMixin {
	/**
	 * CreativeModeInventoryScreen declares its own slotClicked, so the quick-move hook from the AbstractContainerScreen mixin is
	 * repeated here with the same conditions.
	 */
	@Inject(method = "slotClicked", at = @At("HEAD"))
	private void pointblank$trackQuickMoveCandidate(Slot slot, int slotId, int mouseButton, ClickType type, CallbackInfo ci) {
		// A null slot or an empty slot is skipped, so the tracker only receives a stack that is
		// still in the slot, because HEAD runs before the click changes it.
		if (type == ClickType.QUICK_MOVE && slot != null && slot.hasItem()) {
			SelectedMainHandQuickMoveTracker.getInstance().recordQuickMoveCandidate(Minecraft.getInstance().player, slot.getItem());
		}
	}
}
