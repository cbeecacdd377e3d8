/*
 * Records shift-click quick moves in the creative inventory, just as the container screen hook
 * does, because the creative screen has its own slotClicked for this injection to reach.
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
    private void pointblank$trackQuickMoveCandidate(Slot slot, int slotId, int mouseButton, ClickType type, CallbackInfo callbackInfo) {
        // Running at HEAD means slot.getItem() still returns the stack that is about to be moved.
        if(type == ClickType.QUICK_MOVE && slot != null && slot.hasItem()) {
            SelectedMainHandQuickMoveTracker.getInstance().recordQuickMoveCandidate(Minecraft.getInstance().player, slot.getItem());
        }
    }
}
