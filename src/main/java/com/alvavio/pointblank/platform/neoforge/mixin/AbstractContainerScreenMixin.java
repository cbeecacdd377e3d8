/*
 * Hooks two points in every container screen. Just before a slot's item is drawn, an
 * AttachmentManagerScreen is handed the graphics context and the slot. At the start of each slot
 * click, a quick move (shift-click) on a non-empty slot is reported to the quick-move tracker with
 * the local player and the clicked stack. Both hooks run before the vanilla code at that point.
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

@Mixin(value = AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {
       
       @Inject(method = "renderSlotContents", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;renderItem(Lnet/minecraft/world/item/ItemStack;III)V"))
       public void beforeRenderingSlotItem(GuiGraphics guiGraphics, ItemStack itemStack, Slot slot, String string, CallbackInfo ci) {	
               // The mixin applies to all container screens, so this check limits the slot hook to
               // the attachment screen.
               if((Object)this instanceof AttachmentManagerScreen) {
                       AttachmentManagerScreen attachmentManagerScreen = (AttachmentManagerScreen)((Object)this);       
                       attachmentManagerScreen.beforeRenderingSlot(guiGraphics, slot);
               }       
       }

       @Inject(method = "slotClicked", at = @At("HEAD"))
       private void pointblank$trackQuickMoveCandidate(Slot slot, int slotId, int mouseButton, ClickType type, CallbackInfo ci) {
               // Running at the head means the stack is recorded before the move takes it out of
               // the slot; null and empty slots are ignored.
               if (type == ClickType.QUICK_MOVE && slot != null && slot.hasItem()) {
                       SelectedMainHandQuickMoveTracker.getInstance()
                               .recordQuickMoveCandidate(Minecraft.getInstance().player, slot.getItem());
               }
       }
}
