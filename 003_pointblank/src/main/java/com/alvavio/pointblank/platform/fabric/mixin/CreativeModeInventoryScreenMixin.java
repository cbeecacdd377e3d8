package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.client.SelectedMainHandQuickMoveTracker;

import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_310;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_481.class)
public abstract class CreativeModeInventoryScreenMixin {
	/**
	 * class_481 declares its own method_2383, so the quick-move hook from the class_465 mixin is
	 * repeated here with the same conditions.
	 */
	@Inject(method = "method_2383", at = @At("HEAD"))
	private void pointblank$trackQuickMoveCandidate(class_1735 slot, int slotId, int mouseButton, class_1713 type, CallbackInfo ci) {
		if (type == class_1713.field_7794 && slot != null && slot.method_7681()) {
			SelectedMainHandQuickMoveTracker.getInstance().recordQuickMoveCandidate(class_310.method_1551().field_1724, slot.method_7677());
		}
	}
}
