package com.alvavio.pointblank.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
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

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into ItemInHandRenderer that changes first-person hand rendering for guns. It restores a head pose
 * captured each frame, suppresses or mirrors hand items, and rewrites the cached hand stacks once
 * an off-hand swap completes.
 */
@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {

	/**
	 * Inclusive upper bound on player.tickCount. Up to this value, gun hands render from the pose
	 * snapshot taken at renderHandsWithItems entry instead of the pose passed to renderArmWithItem.
	 */
	private static final int STARTUP_STABILIZATION_TICKS = 40; // 2 seconds

	/**
	 * Cached hand stacks and heights. Main hand uses mainHandItem with mainHandHeight/oMainHandHeight, off
	 * hand uses offHandItem with offHandHeight/oOffHandHeight; pointblank$setHandVisual overwrites them
	 * after a completed swap.
	 */
	@Shadow
	private ItemStack mainHandItem;

	@Shadow
	private ItemStack offHandItem;

	@Shadow
	private float mainHandHeight;

	@Shadow
	private float oMainHandHeight;

	@Shadow
	private float offHandHeight;

	@Shadow
	private float oOffHandHeight;

	/**
	 * The target's own predicate, reused so a completed swap decides instant replacement the same
	 * way the target does.
	 */
	@Shadow
	protected abstract boolean shouldInstantlyReplaceVisibleItem(ItemStack previousStack, ItemStack nextStack);

			/**
			 * Per-thread state. The head snapshot lives from renderHandsWithItems HEAD to its RETURN, and
			 * the hand lives from renderArmWithItem HEAD to its RETURN.
			 */
			@Unique
			private static final ThreadLocal<org.joml.Matrix4f> pointblank$handsHeadPose = new ThreadLocal<>();
			@Unique
			private static final ThreadLocal<org.joml.Matrix3f> pointblank$handsHeadNormal = new ThreadLocal<>();
			@Unique
			private static final ThreadLocal<InteractionHand> pointblank$currentRenderHand = new ThreadLocal<>();

	@Inject(method = "renderArmWithItem", at = @At("HEAD"))
	public void onRenderArmWithItemHead(AbstractClientPlayer player, float partialTick, float xRot, InteractionHand hand, float attackAnim, ItemStack itemStack, float equippedProgress, PoseStack poseStack, SubmitNodeCollector nodeCollector, int packedLight, CallbackInfo ci) {
			// Clear stale anchor and record the hand being rendered
			FirstPersonHandAnchorCapture.clear();
			// Set before the body runs so the renderItem wrapper, which receives no hand
			// argument, can tell which hand it is drawing for.
			pointblank$currentRenderHand.set(hand);

			if (itemStack.getItem() instanceof GunItem) {
				// Restore the head-relative matrix captured at the start of renderHandsWithItems
				if (player.tickCount <= STARTUP_STABILIZATION_TICKS) {
					// A null snapshot means renderArmWithItem was reached outside renderHandsWithItems; the
					// passed pose is then left untouched.
					org.joml.Matrix4f handsPose = pointblank$handsHeadPose.get();
					org.joml.Matrix3f handsNormal = pointblank$handsHeadNormal.get();
					if (handsPose != null && handsNormal != null) {
						// Position and normal matrices are overwritten together so they stay
						// consistent. Any transform applied to poseStack since renderHandsWithItems entry
						// is discarded.
						poseStack.last().pose().set(handsPose);
						poseStack.last().normal().set(handsNormal);
					}
				}

				// Captured after the restore so consumers see the matrix the gun actually renders
				// from. It is cleared at RETURN under the same GunItem test.
				PoseStackCapture.capture(poseStack);

				// Matrix at the entry of renderArmWithItem
				org.joml.Matrix4f anchorCandidate = new org.joml.Matrix4f(poseStack.last().pose());
				org.joml.Vector3f t = new org.joml.Vector3f();
				anchorCandidate.getTranslation(t);
			}
	}

	/**
	 * Clears what the HEAD hook set. PoseStackCapture is cleared only for gun stacks, mirroring
	 * the condition under which it was captured.
	 */
	@Inject(method = "renderArmWithItem", at = @At("RETURN"))
	public void onRenderArmWithItemReturn(AbstractClientPlayer player, float partialTick, float xRot, InteractionHand hand, float attackAnim, ItemStack itemStack, float equippedProgress, PoseStack poseStack, SubmitNodeCollector nodeCollector, int packedLight, CallbackInfo ci) {
			// Clear anchor, current hand and, for guns, the pose capture
			FirstPersonHandAnchorCapture.clear();
			pointblank$currentRenderHand.remove();
			if (itemStack.getItem() instanceof GunItem) {
				PoseStackCapture.clear();
			}
			}

			/**
			 * Runs before either hand is drawn, in a fixed order: snapshot the head pose, advance
			 * a pending off-hand swap, then post the Pre event. Both hands this frame therefore
			 * see the updated cached stacks.
			 */
			@Inject(method = "renderHandsWithItems", at = @At("HEAD"))
			private void onRenderHandsWithItems(float partialTick, PoseStack poseStack, SubmitNodeCollector nodeCollector, LocalPlayer player, int packedLight, CallbackInfo ci) {
			// Copies, not references, so later changes to the pose entry do not alter the
			// snapshot.
			pointblank$handsHeadPose.set(new org.joml.Matrix4f(poseStack.last().pose()));
			pointblank$handsHeadNormal.set(new org.joml.Matrix3f(poseStack.last().normal()));

			ClientEventHandler clientEventHandler = ClientEventHandler.getInstance();
			if (player != null && clientEventHandler != null && GunHandSwapCoordinator.getInstance().hasActiveOffhandSwap(player)) {
				// Visuals are rewritten only when this call reports the swap completed; the live
				// stacks from the player are passed as the new current stacks.
				boolean completedOffhandSwap = clientEventHandler.advanceOffhandSwapIfReady(player, this.mainHandItem, this.offHandItem);
				if (completedOffhandSwap) {
					pointblank$applyCompletedOffhandSwapVisuals(
						player,
						"common-renderHandsWithItems",
						player.getMainHandItem(),
						player.getOffhandItem()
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
			@WrapOperation(method = "renderHandsWithItems", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V"))
			private void pointblank$renderArmWithItemConditionally(ItemInHandRenderer instance, AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand, float swingProgress, ItemStack itemStack, float equippedProgress, PoseStack poseStack, SubmitNodeCollector nodeCollector, int packedLight, Operation<Void> original) {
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
				method = "renderArmWithItem",
				at = @At(value = "INVOKE",
						 target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V")
			)
			private void pointblank$renderOffhandGunWithTrueMirror(
					ItemInHandRenderer instance,
					LivingEntity entity,
					ItemStack itemStack,
					ItemDisplayContext displayContext,
					PoseStack poseStack,
					SubmitNodeCollector nodeCollector,
					int packedLight,
					Operation<Void> original) {
					// Null when renderItem is reached outside renderArmWithItem, and the original
					// display context is then kept.
					InteractionHand renderedHand = pointblank$currentRenderHand.get();
					if (entity instanceof Player player
							&& itemStack.getItem() instanceof GunItem
							&& renderedHand == InteractionHand.OFF_HAND
							&& GunItem.shouldApplyOffhandFirstPersonMirror(player, itemStack)) {
						// Only the display context is replaced; pose stack, light and collector
						// are passed as received.
						ItemDisplayContext offhandDisplayContext = GunItem.getFirstPersonDisplayContext(
								player,
								InteractionHand.OFF_HAND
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
			private boolean pointblank$shouldSuppressVanillaMainHand(AbstractClientPlayer player, InteractionHand hand, ItemStack itemStack) {
			if (player == null || hand != InteractionHand.MAIN_HAND) {
				return false;
			}

			if (itemStack != null && !itemStack.isEmpty()) {
				return false;
			}

			return GunItem.hasAltSlotGunWithEmptyMainSlot(player);
			}

					@Unique
					private void pointblank$applyCompletedOffhandSwapVisuals(LocalPlayer player, String completionSite, ItemStack currentMainHand, ItemStack currentOffHand) {
						// Both previous stacks are read before either hand is updated. Updating
						// the main hand overwrites mainHandItem, which the off-hand call needs as
						// its previous opposite stack.
						ItemStack previousMainHand = this.mainHandItem;
						ItemStack previousOffHand = this.offHandItem;

						HandSwapDebugLogger.beginWindow(
							player,
							completionSite + "-completion-pre",
							"cachedMain=%s cachedOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f liveMain=%s liveOff=%s",
							HandSwapDebugLogger.describeStack(previousMainHand),
							HandSwapDebugLogger.describeStack(previousOffHand),
							this.mainHandHeight,
							this.oMainHandHeight,
							this.offHandHeight,
							this.oOffHandHeight,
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
							HandSwapDebugLogger.describeStack(this.mainHandItem),
							HandSwapDebugLogger.describeStack(this.offHandItem),
							this.mainHandHeight,
							this.oMainHandHeight,
							this.offHandHeight,
							this.oOffHandHeight
						);
					}

					/**
					 * Picks one hand's new height. It is 0.0 when the item came from the other
					 * hand and shouldInstantlyReplaceVisibleItem does not ask for instant replacement, otherwise 1.0. A
					 * null stack is treated as ItemStack.EMPTY. Example: main held gun G and
					 * off was empty; after the swap the main hand gets 1.0, and the off hand gets
					 * 0.0 unless shouldInstantlyReplaceVisibleItem(empty, G) is true.
					 */
					@Unique
					private void pointblank$applyCompletedHandVisual(LocalPlayer player, String completionSite, boolean mainHand, ItemStack currentHand, ItemStack previousSameHand, ItemStack previousOppositeHand) {
						ItemStack resolvedCurrentHand = currentHand != null ? currentHand : ItemStack.EMPTY;
						ItemStack resolvedPreviousSameHand = previousSameHand != null ? previousSameHand : ItemStack.EMPTY;
						ItemStack resolvedPreviousOppositeHand = previousOppositeHand != null ? previousOppositeHand : ItemStack.EMPTY;

						// ItemExtra items always get 1.0 with no reveal; shouldInstantlyReplaceVisibleItem is evaluated
						// here only for the log line.
						if (resolvedCurrentHand.getItem() instanceof ItemExtra) {
							HandSwapDebugLogger.log(
								player,
								completionSite + "-completion-decision",
								"hand=%s current=%s prevSame=%s prevOpposite=%s instantReplace=%s movedFromOpposite=%s animateReveal=%s appliedHeight=1.000 itemExtra=true",
								mainHand ? "main" : "off",
								HandSwapDebugLogger.describeStack(resolvedCurrentHand),
								HandSwapDebugLogger.describeStack(resolvedPreviousSameHand),
								HandSwapDebugLogger.describeStack(resolvedPreviousOppositeHand),
								this.shouldInstantlyReplaceVisibleItem(resolvedPreviousSameHand, resolvedCurrentHand),
								false,
								false
							);
							pointblank$setHandVisual(mainHand, resolvedCurrentHand, 1.0F);
							return;
						}

						// An empty current stack never counts as moved, even when the opposite
						// hand was also empty.
						boolean movedFromOppositeHand = !resolvedCurrentHand.isEmpty()
							&& pointblank$matchesStack(resolvedPreviousOppositeHand, resolvedCurrentHand);
						boolean shouldInstantlyReplace = this.shouldInstantlyReplaceVisibleItem(resolvedPreviousSameHand, resolvedCurrentHand);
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
					private void pointblank$setHandVisual(boolean mainHand, ItemStack itemStack, float height) {
						if (mainHand) {
							this.mainHandItem = itemStack;
							this.mainHandHeight = height;
							this.oMainHandHeight = height;
							return;
						}

						this.offHandItem = itemStack;
						this.offHandHeight = height;
						this.oOffHandHeight = height;
					}

					/**
					 * Identity matches first, which also covers two nulls. Otherwise a null or
					 * empty stack never matches. Item ids decide when both stacks have one; if
					 * either id is null, ItemStack.isSameItemSameComponents decides.
					 */
					@Unique
					private static boolean pointblank$matchesStack(ItemStack first, ItemStack second) {
						if (first == second) {
							return true;
						}
						if (first == null || second == null || first.isEmpty() || second.isEmpty()) {
							return false;
						}

						UUID firstId = GunItem.getItemStackId(first);
						UUID secondId = GunItem.getItemStackId(second);
						if (firstId != null && secondId != null) {
							return Objects.equals(firstId, secondId);
						}

						return ItemStack.isSameItemSameComponents(first, second);
					}

			/**
			 * Removes the snapshot so renderArmWithItem calls made outside renderHandsWithItems find null and
			 * skip the restore.
			 */
			@Inject(method = "renderHandsWithItems", at = @At("RETURN"))
			private void pointblank$clearHandsHeadCapture(float partialTick, PoseStack poseStack, SubmitNodeCollector nodeCollector, LocalPlayer player, int packedLight, CallbackInfo ci) {
			pointblank$handsHeadPose.remove();
			pointblank$handsHeadNormal.remove();
			}

}
