package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.client.debug.HandSwapDebugLogger;
import com.alvavio.pointblank.item.GunItem;

import net.minecraft.class_10444;
import net.minecraft.class_10515;
import net.minecraft.class_11659;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Debug hook at method_65604 HEAD. It only logs gun layers while HandSwapDebugLogger is active and
 * never changes rendering.
 */
@Mixin(class_10444.class)
public class ItemStackRenderStateMixin {

	@Inject(
		method = "method_65604",
		at = @At("HEAD")
	)
	private void pointblank$logSubmit(class_4587 poseStack,
									  class_11659 submitNodeCollector,
									  int packedLight,
									  int packedOverlay,
									  int outlineColor,
									  CallbackInfo ci) {
		// Cheapest test first, so accessor reads and formatting cost nothing while logging is off.
		if (!HandSwapDebugLogger.isActive()) {
			return;
		}

		HandSwapDebugLogger.RenderItemContext context = HandSwapDebugLogger.getCurrentRenderItemContext();
		if (context == null) {
			return;
		}

		class_1799 stack = context.stack();
		if (stack == null || stack.method_7960() || !(stack.method_7909() instanceof GunItem)) {
			return;
		}

		// Cast through Object because the mixin class is not statically related to the accessor
		// interface; both are applied to class_10444 at runtime.
		ItemStackRenderStateAccessorMixin stateAccessor = (ItemStackRenderStateAccessorMixin) (Object) this;
		class_811 displayContext = stateAccessor.pointblank$getDisplayContext();
		// Only field_4321 and field_4322 contexts are logged.
		if (displayContext != class_811.field_4321
				&& displayContext != class_811.field_4322) {
			return;
		}

		int activeLayerCount = stateAccessor.pointblank$getActiveLayerCount();
		class_10444.class_10446[] layers = stateAccessor.pointblank$getLayers();

		HandSwapDebugLogger.log(
			null,
			"ItemStackRenderState-submit",
			"hand=%s stack=%s display=%s contextDisplay=%s layers=%d",
			context.handName(),
			HandSwapDebugLogger.describeStack(stack),
			displayContext,
			context.displayContext(),
			activeLayerCount
		);

		// Bounded by activeLayerCount, not layers.length. A quad count of -1 in the log stands for
		// a null list.
		for (int i = 0; i < activeLayerCount; i++) {
			ItemStackRenderStateLayerAccessorMixin layerAccessor = (ItemStackRenderStateLayerAccessorMixin) (Object) layers[i];
			class_10515<Object> specialRenderer = layerAccessor.pointblank$getSpecialRenderer();
			HandSwapDebugLogger.log(
				null,
				"ItemStackRenderState-layer",
				"hand=%s stack=%s display=%s idx=%d/%d special=%s renderType=%s quads=%d transform=%s",
				context.handName(),
				HandSwapDebugLogger.describeStack(stack),
				displayContext,
				i,
				activeLayerCount,
				specialRenderer != null ? specialRenderer.getClass().getName() : "null",
				String.valueOf(layerAccessor.pointblank$getRenderType()),
				layerAccessor.pointblank$getQuads() != null ? layerAccessor.pointblank$getQuads().size() : -1,
				HandSwapDebugLogger.describeItemTransform(layerAccessor.pointblank$getTransform())
			);
		}
	}
}
