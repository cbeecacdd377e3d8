package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.client.SelectedMainHandQuickMoveTracker;
import com.alvavio.pointblank.client.gui.AttachmentManagerScreen;

import java.util.List;

import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks class_465 so slot rendering and quick-move clicks can be seen by AttachmentManagerScreen
 * and SelectedMainHandQuickMoveTracker.
 */
@Mixin(class_465.class)
public abstract class AbstractContainerScreenMixin {
	
	@Shadow
	protected abstract List<class_2561> method_51454(class_1799 stack);
	
	@Shadow
	protected class_1735 field_2787;

    @Inject(method = "method_2385", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_51428(Lnet/minecraft/class_1799;III)V"))
    public void beforeRenderingSlotItem(class_332 guiGraphics, class_1735 slot, int mouseX, int mouseY, CallbackInfo callbackInfo) {
        // Runs before every method_51428 call in method_2385, but only forwards on
        // AttachmentManagerScreen instances. The Object cast lets the mixin be tested as the
        // target type.
        if ((Object) this instanceof AttachmentManagerScreen ams) {
            ams.beforeRenderingSlot(guiGraphics, slot);
        }
    }


	@Inject(method = "method_2383", at = @At("HEAD"))
	private void pointblank$trackQuickMoveCandidate(class_1735 slot, int slotId, int mouseButton, class_1713 type, CallbackInfo ci) {
		// Runs at HEAD, so method_7677 still returns the stack in the slot before the move changes
		// it.
		if (type == class_1713.field_7794 && slot != null && slot.method_7681()) {
			SelectedMainHandQuickMoveTracker.getInstance().recordQuickMoveCandidate(class_310.method_1551().field_1724, slot.method_7677());
		}
	}

}
