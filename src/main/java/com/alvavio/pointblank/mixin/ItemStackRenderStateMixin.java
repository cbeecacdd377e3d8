/*
 * Logs what an ItemStackRenderState is about to submit when a gun stack is drawn in a first-person
 * hand. The hand name and stack come from HandSwapDebugLogger's current render-item context, not
 * from the render state, so nothing is reported unless that context is set. The display context
 * and layers are read from the render state through the two accessor interfaces. Each qualifying
 * submit yields one summary line followed by one line per active layer.
 */
package com.alvavio.pointblank.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvavio.pointblank.client.debug.HandSwapDebugLogger;
import com.alvavio.pointblank.item.GunItem;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Debug hook at submit HEAD. It only logs gun layers while HandSwapDebugLogger is active and
 * never changes rendering.
 */
@Mixin(ItemStackRenderState.class)
public class ItemStackRenderStateMixin {

	@Inject(
		method = "submit",
		at = @At("HEAD")
	)
	private void pointblank$logSubmit(PoseStack poseStack,
									  SubmitNodeCollector submitNodeCollector,
									  int packedLight,
									  int packedOverlay,
									  int outlineColor,
									  CallbackInfo ci) {
		// Checked before any accessor reads, so nothing else in this hook runs while logging is
		// off.
		if (!HandSwapDebugLogger.isActive()) {
			return;
		}

		HandSwapDebugLogger.RenderItemContext context = HandSwapDebugLogger.getCurrentRenderItemContext();
		// With no current render-item context there is no stack or hand name to report.
		if (context == null) {
			return;
		}

		ItemStack stack = context.stack();
		// Empty stacks and non-gun stacks stop here, before the render state is inspected.
		if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof GunItem)) {
			return;
		}

		// Cast through Object because the mixin class is not statically related to the accessor
		// interface; both are applied to ItemStackRenderState at runtime.
		ItemStackRenderStateAccessorMixin stateAccessor = (ItemStackRenderStateAccessorMixin) (Object) this;
		ItemDisplayContext displayContext = stateAccessor.pointblank$getDisplayContext();
		// Only FIRST_PERSON_LEFT_HAND and FIRST_PERSON_RIGHT_HAND contexts are logged.
		if (displayContext != ItemDisplayContext.FIRST_PERSON_LEFT_HAND
				&& displayContext != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
			return;
		}

		// The loop below reads only indices below this count, never up to layers.length.
		int activeLayerCount = stateAccessor.pointblank$getActiveLayerCount();
		ItemStackRenderState.LayerRenderState[] layers = stateAccessor.pointblank$getLayers();

		// The player argument is null because this hook has no player; the render state's display
		// context and the one recorded in the context are both logged so they can be compared.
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

		for (int i = 0; i < activeLayerCount; i++) {
			// Each layer is cast through Object to the layer accessor, the same way as the state
			// accessor above.
			ItemStackRenderStateLayerAccessorMixin layerAccessor = (ItemStackRenderStateLayerAccessorMixin) (Object) layers[i];
			SpecialModelRenderer<Object> specialRenderer = layerAccessor.pointblank$getSpecialRenderer();
			// A missing special renderer prints "null", and a null quad list prints -1, which
			// keeps it distinct from an empty list printing 0.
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
