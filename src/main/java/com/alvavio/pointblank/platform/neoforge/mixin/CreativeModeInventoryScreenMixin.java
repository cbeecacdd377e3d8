/*
 * Reports quick moves in the creative inventory to the same tracker the container-screen hook
 * feeds, since the creative screen has its own slotClicked.
 */
package com.alvavio.pointblank.platform.neoforge.mixin;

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

	@Inject(method = "slotClicked", at = @At("HEAD"))
	private void pointblank$trackQuickMoveCandidate(Slot slot, int slotId, int mouseButton, ClickType type, CallbackInfo ci) {
		// Same check as the container hook: at the head, the stack is still in the slot, and null
		// or empty slots are skipped.
		if (type == ClickType.QUICK_MOVE && slot != null && slot.hasItem()) {
			SelectedMainHandQuickMoveTracker.getInstance()
				.recordQuickMoveCandidate(Minecraft.getInstance().player, slot.getItem());
		}
	}
}
