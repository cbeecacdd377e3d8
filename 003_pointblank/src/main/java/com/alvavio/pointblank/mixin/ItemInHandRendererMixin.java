package com.alvavio.pointblank.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.client.ClientEventHandler;
import com.alvavio.pointblank.client.GunHandSwapCoordinator;
import com.alvavio.pointblank.client.debug.HandSwapDebugLogger;
import com.alvavio.pointblank.client.render.FirstPersonHandAnchorCapture;
import com.alvavio.pointblank.client.render.PoseStackCapture;
import com.alvavio.pointblank.event.RenderHandsEvent;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ItemExtra;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into class_759 that changes first-person hand rendering for guns. It restores a head pose
 * captured each frame, suppresses or mirrors hand items, and rewrites the cached hand stacks once
 * an off-hand swap completes.
 */
@Mixin(class_759.class)
public abstract class ItemInHandRendererMixin {

	/**
	 * Inclusive upper bound on player.field_6012. Up to this value, gun hands render from the pose
	 * snapshot taken at method_22976 entry instead of the pose passed to method_3228.
	 */
	private static final int STARTUP_STABILIZATION_TICKS = 40; // 2 seconds

	/**
	 * Cached hand stacks and heights. Main hand uses field_4047 with field_4043/field_4053, off
	 * hand uses field_4048 with field_4052/field_4051; pointblank$setHandVisual overwrites them
	 * after a completed swap.
	 */
	@Shadow
	private class_1799 field_4047;

	@Shadow
	private class_1799 field_4048;

	@Shadow
	private float field_4043;

	@Shadow
	private float field_4053;

	@Shadow
	private float field_4052;

	@Shadow
	private float field_4051;

	/**
	 * The target's own predicate, reused so a completed swap decides instant replacement the same
	 * way the target does.
	 */
	@Shadow
	protected abstract boolean method_65910(class_1799 previousStack, class_1799 nextStack);

			/**
			 * Per-thread state. The head snapshot lives from method_22976 HEAD to its RETURN, and
			 * the hand lives from method_3228 HEAD to its RETURN.
			 */
			@Unique
			private static final ThreadLocal<org.joml.Matrix4f> pointblank$handsHeadPose = new ThreadLocal<>();
			@Unique
			private static final ThreadLocal<org.joml.Matrix3f> pointblank$handsHeadNormal = new ThreadLocal<>();
			@Unique
			private static final ThreadLocal<class_1268> pointblank$currentRenderHand = new ThreadLocal<>();

	@Inject(method = "method_3228", at = @At("HEAD"))
	public void onRenderArmWithItemHead(class_742 player, float partialTick, float xRot, class_1268 hand, float attackAnim, class_1799 itemStack, float equippedProgress, class_4587 poseStack, class_11659 nodeCollector, int packedLight, CallbackInfo ci) {
			// Clear stale anchor and record the hand being rendered
			FirstPersonHandAnchorCapture.clear();
			// Set before the body runs so the method_3233 wrapper, which receives no hand
			// argument, can tell which hand it is drawing for.
			pointblank$currentRenderHand.set(hand);

			if (itemStack.method_7909() instanceof GunItem) {
				// Restore the head-relative matrix captured at the start of renderHandsWithItems
				if (player.field_6012 <= STARTUP_STABILIZATION_TICKS) {
					// A null snapshot means method_3228 was reached outside method_22976; the
					// passed pose is then left untouched.
					org.joml.Matrix4f handsPose = pointblank$handsHeadPose.get();
					org.joml.Matrix3f handsNormal = pointblank$handsHeadNormal.get();
					if (handsPose != null && handsNormal != null) {
						// Position and normal matrices are overwritten together so they stay
						// consistent. Any transform applied to poseStack since method_22976 entry
						// is discarded.
						poseStack.method_23760().method_23761().set(handsPose);
						poseStack.method_23760().method_23762().set(handsNormal);
					}
				}

				// Captured after the restore so consumers see the matrix the gun actually renders
				// from. It is cleared at RETURN under the same GunItem test.
				PoseStackCapture.capture(poseStack);

				// Matrix at the entry of renderArmWithItem
				org.joml.Matrix4f anchorCandidate = new org.joml.Matrix4f(poseStack.method_23760().method_23761());
				org.joml.Vector3f t = new org.joml.Vector3f();
				anchorCandidate.getTranslation(t);
			}
	}

	/**
	 * Clears what the HEAD hook set. PoseStackCapture is cleared only for gun stacks, mirroring
	 * the condition under which it was captured.
	 */
	@Inject(method = "method_3228", at = @At("RETURN"))
	public void onRenderArmWithItemReturn(class_742 player, float partialTick, float xRot, class_1268 hand, float attackAnim, class_1799 itemStack, float equippedProgress, class_4587 poseStack, class_11659 nodeCollector, int packedLight, CallbackInfo ci) {
			// Clear anchor, current hand and, for guns, the pose capture
			FirstPersonHandAnchorCapture.clear();
			pointblank$currentRenderHand.remove();
			if (itemStack.method_7909() instanceof GunItem) {
				PoseStackCapture.clear();
			}
			}

			/**
			 * Runs before either hand is drawn, in a fixed order: snapshot the head pose, advance
			 * a pending off-hand swap, then post the Pre event. Both hands this frame therefore
			 * see the updated cached stacks.
			 */
			@Inject(method = "method_22976", at = @At("HEAD"))
			private void onRenderHandsWithItems(float partialTick, class_4587 poseStack, class_11659 nodeCollector, class_746 player, int packedLight, CallbackInfo ci) {
			// Copies, not references, so later changes to the pose entry do not alter the
			// snapshot.
			pointblank$handsHeadPose.set(new org.joml.Matrix4f(poseStack.method_23760().method_23761()));
			pointblank$handsHeadNormal.set(new org.joml.Matrix3f(poseStack.method_23760().method_23762()));

			ClientEventHandler clientEventHandler = ClientEventHandler.getInstance();
			if (player != null && clientEventHandler != null && GunHandSwapCoordinator.getInstance().hasActiveOffhandSwap(player)) {
				// Visuals are rewritten only when this call reports the swap completed; the live
				// stacks from the player are passed as the new current stacks.
				boolean completedOffhandSwap = clientEventHandler.advanceOffhandSwapIfReady(player, this.field_4047, this.field_4048);
				if (completedOffhandSwap) {
					pointblank$applyCompletedOffhandSwapVisuals(
						player,
						"common-renderHandsWithItems",
						player.method_6047(),
						player.method_6079()
					);
				}
			}

			RenderHandsEvent event = new RenderHandsEvent.Pre(poseStack);
			Platform.getInstance().getEventBus().postEvent(event);
			}

			/**
			 * Drops the main-hand call only when pointblank$shouldSuppressVanillaMainHand holds;
			 * every other call passes its arguments through unchanged.
			 */
			@WrapOperation(method = "method_22976", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_759;method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V"))
			private void pointblank$renderArmWithItemConditionally(class_759 instance, class_742 player, float partialTick, float pitch, class_1268 hand, float swingProgress, class_1799 itemStack, float equippedProgress, class_4587 poseStack, class_11659 nodeCollector, int packedLight, Operation<Void> original) {
			if (pointblank$shouldSuppressVanillaMainHand(player, hand, itemStack)) {
				return;
			}
			original.call(instance, player, partialTick, pitch, hand, swingProgress, itemStack, equippedProgress, poseStack, nodeCollector, packedLight);
			}

			/**
			 * Renders an off-hand gun that needs first-person mirroring with the
			 * off-hand first-person display context; everything else renders unchanged.
			 */
			@WrapOperation(
				method = "method_3228",
				at = @At(value = "INVOKE",
						 target = "Lnet/minecraft/class_759;method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V")
			)
			private void pointblank$renderOffhandGunWithTrueMirror(
					class_759 instance,
					class_1309 entity,
					class_1799 itemStack,
					class_811 displayContext,
					class_4587 poseStack,
					class_11659 nodeCollector,
					int packedLight,
					Operation<Void> original) {
					// Null when method_3233 is reached outside method_3228, and the original
					// display context is then kept.
					class_1268 renderedHand = pointblank$currentRenderHand.get();
					if (entity instanceof class_1657 player
							&& itemStack.method_7909() instanceof GunItem
							&& renderedHand == class_1268.field_5810
							&& GunItem.shouldApplyOffhandFirstPersonMirror(player, itemStack)) {
						// Only the display context is replaced; pose stack, light and collector
						// are passed as received.
						class_811 offhandDisplayContext = GunItem.getFirstPersonDisplayContext(
								player,
								class_1268.field_5810
						);
						original.call(instance, entity, itemStack, offhandDisplayContext, poseStack, nodeCollector, packedLight);
						return;
					}

					original.call(instance, entity, itemStack, displayContext, poseStack, nodeCollector, packedLight);
			}

			/**
			 * True only for the main hand, only when its stack is null or empty, and only when
			 * GunItem.hasAltSlotGunWithEmptyMainSlot agrees.
			 */
			@Unique
			private boolean pointblank$shouldSuppressVanillaMainHand(class_742 player, class_1268 hand, class_1799 itemStack) {
			if (player == null || hand != class_1268.field_5808) {
				return false;
			}

			if (itemStack != null && !itemStack.method_7960()) {
				return false;
			}

			return GunItem.hasAltSlotGunWithEmptyMainSlot(player);
			}

					@Unique
					private void pointblank$applyCompletedOffhandSwapVisuals(class_746 player, String completionSite, class_1799 currentMainHand, class_1799 currentOffHand) {
						// Both previous stacks are read before either hand is updated. Updating
						// the main hand overwrites field_4047, which the off-hand call needs as
						// its previous opposite stack.
						class_1799 previousMainHand = this.field_4047;
						class_1799 previousOffHand = this.field_4048;

						HandSwapDebugLogger.beginWindow(
							player,
							completionSite + "-completion-pre",
							"cachedMain=%s cachedOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f liveMain=%s liveOff=%s",
							HandSwapDebugLogger.describeStack(previousMainHand),
							HandSwapDebugLogger.describeStack(previousOffHand),
							this.field_4043,
							this.field_4053,
							this.field_4052,
							this.field_4051,
							HandSwapDebugLogger.describeStack(currentMainHand),
							HandSwapDebugLogger.describeStack(currentOffHand)
						);

						pointblank$applyCompletedHandVisual(player, completionSite, true, currentMainHand, previousMainHand, previousOffHand);
						// Passing previousMainHand as the opposite lets an item that moved from
						// main to off hand be detected.
						pointblank$applyCompletedHandVisual(player, completionSite, false, currentOffHand, previousOffHand, previousMainHand);

						HandSwapDebugLogger.log(
							player,
							completionSite + "-completion-post",
							"cachedMain=%s cachedOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f",
							HandSwapDebugLogger.describeStack(this.field_4047),
							HandSwapDebugLogger.describeStack(this.field_4048),
							this.field_4043,
							this.field_4053,
							this.field_4052,
							this.field_4051
						);
					}

					/**
					 * Picks one hand's new height. It is 0.0 when the item came from the other
					 * hand and method_65910 does not ask for instant replacement, otherwise 1.0. A
					 * null stack is treated as class_1799.field_8037. Example: main held gun G and
					 * off was empty; after the swap the main hand gets 1.0, and the off hand gets
					 * 0.0 unless method_65910(empty, G) is true.
					 */
					@Unique
					private void pointblank$applyCompletedHandVisual(class_746 player, String completionSite, boolean mainHand, class_1799 currentHand, class_1799 previousSameHand, class_1799 previousOppositeHand) {
						class_1799 resolvedCurrentHand = currentHand != null ? currentHand : class_1799.field_8037;
						class_1799 resolvedPreviousSameHand = previousSameHand != null ? previousSameHand : class_1799.field_8037;
						class_1799 resolvedPreviousOppositeHand = previousOppositeHand != null ? previousOppositeHand : class_1799.field_8037;

						// ItemExtra items always get 1.0 with no reveal; method_65910 is evaluated
						// here only for the log line.
						if (resolvedCurrentHand.method_7909() instanceof ItemExtra) {
							HandSwapDebugLogger.log(
								player,
								completionSite + "-completion-decision",
								"hand=%s current=%s prevSame=%s prevOpposite=%s instantReplace=%s movedFromOpposite=%s animateReveal=%s appliedHeight=1.000 itemExtra=true",
								mainHand ? "main" : "off",
								HandSwapDebugLogger.describeStack(resolvedCurrentHand),
								HandSwapDebugLogger.describeStack(resolvedPreviousSameHand),
								HandSwapDebugLogger.describeStack(resolvedPreviousOppositeHand),
								this.method_65910(resolvedPreviousSameHand, resolvedCurrentHand),
								false,
								false
							);
							pointblank$setHandVisual(mainHand, resolvedCurrentHand, 1.0F);
							return;
						}

						// An empty current stack never counts as moved, even when the opposite
						// hand was also empty.
						boolean movedFromOppositeHand = !resolvedCurrentHand.method_7960()
							&& pointblank$matchesStack(resolvedPreviousOppositeHand, resolvedCurrentHand);
						boolean shouldInstantlyReplace = this.method_65910(resolvedPreviousSameHand, resolvedCurrentHand);
						boolean shouldAnimateReveal = movedFromOppositeHand && !shouldInstantlyReplace;
						float targetHeight = shouldAnimateReveal ? 0.0F : 1.0F;

						HandSwapDebugLogger.log(
							player,
							completionSite + "-completion-decision",
							"hand=%s current=%s prevSame=%s prevOpposite=%s instantReplace=%s movedFromOpposite=%s animateReveal=%s appliedHeight=%.3f itemExtra=false",
							mainHand ? "main" : "off",
							HandSwapDebugLogger.describeStack(resolvedCurrentHand),
							HandSwapDebugLogger.describeStack(resolvedPreviousSameHand),
							HandSwapDebugLogger.describeStack(resolvedPreviousOppositeHand),
							shouldInstantlyReplace,
							movedFromOppositeHand,
							shouldAnimateReveal,
							targetHeight
						);

						pointblank$setHandVisual(mainHand, resolvedCurrentHand, targetHeight);
					}

					/**
					 * Writes the stack and both height fields of one hand; the other hand's fields
					 * are left untouched.
					 */
					@Unique
					private void pointblank$setHandVisual(boolean mainHand, class_1799 itemStack, float height) {
						if (mainHand) {
							this.field_4047 = itemStack;
							this.field_4043 = height;
							this.field_4053 = height;
							return;
						}

						this.field_4048 = itemStack;
						this.field_4052 = height;
						this.field_4051 = height;
					}

					/**
					 * Identity matches first, which also covers two nulls. Otherwise a null or
					 * empty stack never matches. Item ids decide when both stacks have one; if
					 * either id is null, class_1799.method_31577 decides.
					 */
					@Unique
					private static boolean pointblank$matchesStack(class_1799 first, class_1799 second) {
						if (first == second) {
							return true;
						}
						if (first == null || second == null || first.method_7960() || second.method_7960()) {
							return false;
						}

						UUID firstId = GunItem.getItemStackId(first);
						UUID secondId = GunItem.getItemStackId(second);
						if (firstId != null && secondId != null) {
							return Objects.equals(firstId, secondId);
						}

						return class_1799.method_31577(first, second);
					}

			/**
			 * Removes the snapshot so method_3228 calls made outside method_22976 find null and
			 * skip the restore.
			 */
			@Inject(method = "method_22976", at = @At("RETURN"))
			private void pointblank$clearHandsHeadCapture(float partialTick, class_4587 poseStack, class_11659 nodeCollector, class_746 player, int packedLight, CallbackInfo ci) {
			pointblank$handsHeadPose.remove();
			pointblank$handsHeadNormal.remove();
			}

}
