/*
 * Hooks two spots in every container screen without changing what vanilla does. Just before an
 * item is drawn in a slot, an AttachmentManagerScreen gets to draw its own content for that slot
 * first. When a slot is shift-clicked (quick move), the clicked stack and the local player are
 * handed to the quick-move tracker.
 */
package com.alvavio.pointblank.platform.neoforge.mixin;

import com.alvavio.pointblank.client.SelectedMainHandQuickMoveTracker;
import com.alvavio.pointblank.client.gui.AttachmentManagerScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {

    @Inject(method = "renderSlotContents",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;renderItem(Lnet/minecraft/world/item/ItemStack;III)V"))
    public void beforeRenderingSlotItem(GuiGraphics guiGraphics, ItemStack itemstack, Slot slot, String countString, CallbackInfo callbackInfo) {
        // The cast through Object is needed because the mixin class is not statically related to
        // AttachmentManagerScreen, though at runtime `this` is the real screen.
        if((Object)this instanceof AttachmentManagerScreen ams) {
            ams.beforeRenderingSlot(guiGraphics, slot);
        }
    }

    @Inject(method = "slotClicked", at = @At("HEAD"))
    private void pointblank$trackQuickMoveCandidate(Slot slot, int slotId, int mouseButton, ClickType type, CallbackInfo callbackInfo) {
        // Running at HEAD reads the stack before vanilla moves it. Null slots and empty slots are
        // skipped.
        if(type == ClickType.QUICK_MOVE && slot != null && slot.hasItem()) {
            SelectedMainHandQuickMoveTracker.getInstance().recordQuickMoveCandidate(Minecraft.getInstance().player, slot.getItem());
        }
    }


}
