package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.client.SelectedMainHandQuickMoveTracker;
import com.alvavio.pointblank.client.gui.AttachmentManagerScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks AbstractContainerScreen so slot rendering and quick-move clicks can be seen by AttachmentManagerScreen
 * and SelectedMainHandQuickMoveTracker.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {
	
	@Shadow
	protected abstract List<Component> getTooltipFromContainerItem(ItemStack stack);
	
	@Shadow
	protected Slot hoveredSlot;

    @Inject(method = "renderSlot", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;renderItem(Lnet/minecraft/world/item/ItemStack;III)V"))
    public void beforeRenderingSlotItem(GuiGraphics guiGraphics, Slot slot, int mouseX, int mouseY, CallbackInfo callbackInfo) {
        // Runs before every renderItem call in renderSlot, but only forwards on
        // AttachmentManagerScreen instances. The Object cast lets the mixin be tested as the
        // target type.
        if ((Object) this instanceof AttachmentManagerScreen ams) {
            ams.beforeRenderingSlot(guiGraphics, slot);
        }
    }


	@Inject(method = "slotClicked", at = @At("HEAD"))
	private void pointblank$trackQuickMoveCandidate(Slot slot, int slotId, int mouseButton, ClickType type, CallbackInfo ci) {
		// Runs at HEAD, so getItem still returns the stack in the slot before the move changes
		// it.
		if (type == ClickType.QUICK_MOVE && slot != null && slot.hasItem()) {
			SelectedMainHandQuickMoveTracker.getInstance().recordQuickMoveCandidate(Minecraft.getInstance().player, slot.getItem());
		}
	}

}
