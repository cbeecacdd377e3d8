/*
 * Hooks Minecraft's first-person held-item renderer to support guns. At the start of
 * renderHandsWithItems it copies the head pose into thread-locals, and for guns held during a
 * player's first 40 ticks it writes that pose back onto the arm's pose stack. It captures the gun
 * pose stack for the length of each renderArmWithItem call. It completes pending off-hand swaps by
 * rewriting the renderer's cached hand items and equip heights. It also hides the empty vanilla
 * main hand when a gun sits in the alt slot, shifts gun items sideways, and substitutes the
 * off-hand display context for mirrored off-hand guns. Each thread-local is set at a HEAD hook and
 * removed at the matching RETURN hook, so it holds a value only during that call.
 */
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

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {

    /**
     * A gun rendered while player.tickCount is at or below this value has its arm pose reset to
     * the head pose captured in renderHandsWithItems.
     */
    private static final int STARTUP_STABILIZATION_TICKS = 40;
    /**
     * Sideways pose-stack offset for first-person guns: the right-hand context translates by
     * -0.086 on X and the left-hand context by +0.086.
     */
    @Unique
    private static final float FIRST_PERSON_GUN_X_CORRECTION = 0.086F;

    /**
     * Vanilla's cached stack that the renderer draws in the main hand; setHandVisual overwrites it
     * directly when a swap completes.
     */
    @Shadow
    private ItemStack mainHandItem;

    @Shadow
    private ItemStack offHandItem;

    /**
     * The renderer interpolates between a current height and its previous "o" height.
     * setHandVisual sets both to the same value, so the frame shows exactly that height with no
     * in-between step.
     */
    @Shadow
    private float mainHandHeight;

    @Shadow
    private float oMainHandHeight;

    @Shadow
    private float offHandHeight;

    @Shadow
    private float oOffHandHeight;

    /**
     * Vanilla's test for whether a new stack replaces the visible one at once; it is used here to
     * decide between an instant swap and an animated reveal.
     */
    @Shadow
    protected abstract boolean shouldInstantlyReplaceVisibleItem(ItemStack oldStack, ItemStack currentStack);

    /**
     * A copy of the pose matrix at the start of renderHandsWithItems. It is kept per thread and
     * removed at that method's RETURN.
     */
    @Unique
    private static final ThreadLocal<Matrix4f> pointblank$handsHeadPose = new ThreadLocal<>();

    @Unique
    private static final ThreadLocal<Matrix3f> pointblank$handsHeadNormal = new ThreadLocal<>();

    /** The hand currently being rendered (set at HEAD of renderArmWithItem, null between calls). */
    @Unique
    private static final ThreadLocal<InteractionHand> pointblank$currentRenderHand = new ThreadLocal<>();

    /**
     * Runs before each hand is drawn. It records which hand is being drawn so the renderItem
     * wrapper can read it, and prepares the pose for guns.
     */
    @Inject(method = "renderArmWithItem", at = @At("HEAD"))
    public void onRenderArmWithItemHead(AbstractClientPlayer player, float partialTickTime, float f, InteractionHand hand, float g, ItemStack itemStack, float h, PoseStack poseStack, SubmitNodeCollector bufferSource, int i, CallbackInfo ci) {
        // Cleared at the start of every arm so that anchor data from the previously drawn hand
        // cannot leak into this one.
        FirstPersonHandAnchorCapture.clear();
        pointblank$currentRenderHand.set(hand);

        if(itemStack.getItem() instanceof GunItem) {
            // Copying the head pose over the top entry discards any transforms that were applied
            // after renderHandsWithItems began. This happens only during the first
            // STARTUP_STABILIZATION_TICKS ticks.
            if (player.tickCount <= STARTUP_STABILIZATION_TICKS) {
                Matrix4f headPose = pointblank$handsHeadPose.get();
                Matrix3f headNormal = pointblank$handsHeadNormal.get();
                // Both values are null when renderArmWithItem runs outside a renderHandsWithItems
                // call; in that case the pose is left untouched.
                if (headPose != null && headNormal != null) {
                    poseStack.last().pose().set(headPose);
                    poseStack.last().normal().set(headNormal);
                }
            }

            // Capture the gun pose stack for use during the rest of this render
            PoseStackCapture.capture(poseStack);

            Matrix4f entryMatrix = new Matrix4f(poseStack.last().pose());

            Vector3f entryPosition = new Vector3f();
            entryMatrix.getTranslation(entryPosition);
        }
    }

    @Inject(method = "renderArmWithItem", at = @At("RETURN"))
    public void onRenderArmWithItemReturn(AbstractClientPlayer player, float partialTickTime, float f, InteractionHand hand, float g, ItemStack itemStack, float h, PoseStack poseStack, SubmitNodeCollector bufferSource, int i, CallbackInfo ci) {
        // Runs after each hand. remove() leaves the thread-local empty, so the renderItem wrapper
        // sees null outside an arm render.
        FirstPersonHandAnchorCapture.clear();
        pointblank$currentRenderHand.remove();

        // The pose stack was captured only for guns at HEAD, so it is cleared only in the same
        // case.
        if(itemStack.getItem() instanceof GunItem) {
            // Clear captured matrix
            PoseStackCapture.clear();
        }
    }

    @Inject(method = "renderHandsWithItems", at = @At("HEAD"))
    private void onRenderHandsWithItems(float partialTicks, PoseStack poseStack, SubmitNodeCollector src, LocalPlayer player, int packedLight, CallbackInfo ci) {
        // Copies are stored because the pose stack's live matrices keep changing as later
        // transforms are pushed.
        pointblank$handsHeadPose.set(new Matrix4f(poseStack.last().pose()));
        pointblank$handsHeadNormal.set(new Matrix3f(poseStack.last().normal()));

        ClientEventHandler clientEventHandler = ClientEventHandler.getInstance();
        // advanceOffhandSwapIfReady is given the renderer's cached stacks, not the player's live
        // ones. When it reports that the swap has completed, the cached visuals are rebuilt from
        // the live inventory stacks.
        if(player != null
            && clientEventHandler != null
            && GunHandSwapCoordinator.getInstance().hasActiveOffhandSwap(player)) {
            boolean completedOffhandSwap = clientEventHandler.advanceOffhandSwapIfReady(player, mainHandItem, offHandItem);
            if(completedOffhandSwap) {
                // The site string only labels the debug log entries written during the completion.
                pointblank$applyCompletedOffhandSwapVisuals(
                    player,
                    "common-renderHandsWithItems",
                    player.getMainHandItem(),
                    player.getOffhandItem());
            }
        }

        // Posted every frame after any swap has been handled, so listeners see the cached hands as
        // they will be drawn.
        RenderHandsEvent event = new RenderHandsEvent.Pre(poseStack);
        Platform.getInstance().getEventBus().postEvent(event);
    }

    /**
     * When a gun is equipped in the alt hand slot but the main hand is empty, the vanilla
     * main hand is not rendered at all.
     */
    @WrapOperation(method = "renderHandsWithItems", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V"))
    private void pointblank$renderArmWithItemConditionally(ItemInHandRenderer instance, AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand, float swingProgress, ItemStack itemStack, float equippedProgress, PoseStack poseStack, SubmitNodeCollector bufferSource, int light, Operation<Void> original) {
        // Returning without calling original skips vanilla's arm render for this hand entirely,
        // which removes both the arm and the item.
        if(pointblank$shouldSuppressVanillaMainHand(player, hand, itemStack)) {
            return;
        }
        original.call(instance, player, partialTick, pitch, hand, swingProgress, itemStack, equippedProgress, poseStack, bufferSource, light);
    }

    /**
     * Applies the first-person gun horizontal correction during item submission, then swaps in
     * the off-hand display context for guns rendered in the off hand when mirroring applies.
     */
    @WrapOperation(method = "renderArmWithItem", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V"))
    private void pointblank$renderOffhandGunWithTrueMirror(ItemInHandRenderer instance, LivingEntity entity, ItemStack itemStack, ItemDisplayContext displayContext, PoseStack poseStack, SubmitNodeCollector bufferSource, int light, Operation<Void> original) {
        // The correction uses the incoming context before any substitution. For example,
        // FIRST_PERSON_RIGHT_HAND translates by -0.086 on X on both call paths below.
        pointblank$applyFirstPersonGunHorizontalCorrection(itemStack, displayContext, poseStack);

        // Set by the HEAD hook of the enclosing renderArmWithItem. When it is null, the off-hand
        // check fails and the vanilla context is kept.
        InteractionHand renderedHand = pointblank$currentRenderHand.get();
        if(entity instanceof Player player
            && itemStack.getItem() instanceof GunItem
            && renderedHand == InteractionHand.OFF_HAND
            && GunItem.shouldApplyOffhandFirstPersonMirror(player, itemStack)) {
            // Only the display context is replaced; the entity, stack, pose and light are passed
            // through unchanged.
            ItemDisplayContext offhandPerspective = GunItem.getFirstPersonDisplayContext(player, InteractionHand.OFF_HAND);
            original.call(instance, entity, itemStack, offhandPerspective, poseStack, bufferSource, light);
            return;
        }
        original.call(instance, entity, itemStack, displayContext, poseStack, bufferSource, light);
    }

    @Unique
    private static void pointblank$applyFirstPersonGunHorizontalCorrection(
        ItemStack itemStack,
        ItemDisplayContext displayContext,
        PoseStack poseStack) {
        // Non-gun items and all contexts other than the two first-person hand contexts are left
        // untouched.
        if(!(itemStack.getItem() instanceof GunItem)) {
            return;
        }
        if(displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            poseStack.translate(-FIRST_PERSON_GUN_X_CORRECTION, 0.0F, 0.0F);
        }
        else if(displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            poseStack.translate(FIRST_PERSON_GUN_X_CORRECTION, 0.0F, 0.0F);
        }
    }

    @Unique
    private boolean pointblank$shouldSuppressVanillaMainHand(AbstractClientPlayer player, InteractionHand hand, ItemStack itemStack) {
        // Suppression can apply only to the main hand. A null stack counts as empty, the same as
        // an isEmpty stack.
        if(player == null || hand != InteractionHand.MAIN_HAND) {
            return false;
        }
        if(itemStack != null && !itemStack.isEmpty()) {
            return false;
        }
        return GunItem.hasAltSlotGunWithEmptyMainSlot(player);
    }

    @Unique
    private void pointblank$applyCompletedOffhandSwapVisuals(LocalPlayer player, String completionSite, ItemStack currentMainHand, ItemStack currentOffHand) {
        // The old cached stacks are read first because the main-hand call overwrites mainHandItem
        // before the off-hand call runs. Both calls therefore compare against the values from
        // before the swap.
        ItemStack previousMainHand = mainHandItem;
        ItemStack previousOffHand = offHandItem;

        HandSwapDebugLogger.beginWindow(
            player,
            completionSite + "-completion-pre",
            "cachedMain=%s cachedOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f liveMain=%s liveOff=%s",
            HandSwapDebugLogger.describeStack(previousMainHand),
            HandSwapDebugLogger.describeStack(previousOffHand),
            mainHandHeight, oMainHandHeight,
            offHandHeight, oOffHandHeight,
            HandSwapDebugLogger.describeStack(currentMainHand),
            HandSwapDebugLogger.describeStack(currentOffHand));

        // Each call passes the other hand's old stack as previousOppositeHand, which lets an item
        // that crossed hands be detected.
        pointblank$applyCompletedHandVisual(player, completionSite, true, currentMainHand, previousMainHand, previousOffHand);
        pointblank$applyCompletedHandVisual(player, completionSite, false, currentOffHand, previousOffHand, previousMainHand);

        HandSwapDebugLogger.log(
            player,
            completionSite + "-completion-post",
            "cachedMain=%s cachedOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f",
            HandSwapDebugLogger.describeStack(mainHandItem),
            HandSwapDebugLogger.describeStack(offHandItem),
            mainHandHeight, oMainHandHeight,
            offHandHeight, oOffHandHeight);
    }

    @Unique
    private void pointblank$applyCompletedHandVisual(LocalPlayer player, String completionSite, boolean mainHand, ItemStack currentHand, ItemStack previousSameHand, ItemStack previousOppositeHand) {
        // Null stacks are normalized to ItemStack.EMPTY so the checks and the logger below never
        // see null.
        ItemStack resolvedCurrentHand = currentHand != null ? currentHand : ItemStack.EMPTY;
        ItemStack resolvedPreviousSameHand = previousSameHand != null ? previousSameHand : ItemStack.EMPTY;
        ItemStack resolvedPreviousOppositeHand = previousOppositeHand != null ? previousOppositeHand : ItemStack.EMPTY;

        // ItemExtra items always get full height 1.0 with no reveal, so the log records false for
        // both the moved and the animate flags.
        if(resolvedCurrentHand.getItem() instanceof ItemExtra) {
            HandSwapDebugLogger.log(
                player,
                completionSite + "-completion-decision",
                "hand=%s current=%s prevSame=%s prevOpposite=%s instantReplace=%s movedFromOpposite=%s animateReveal=%s appliedHeight=1.000 itemExtra=true",
                mainHand ? "main" : "off",
                HandSwapDebugLogger.describeStack(resolvedCurrentHand),
                HandSwapDebugLogger.describeStack(resolvedPreviousSameHand),
                HandSwapDebugLogger.describeStack(resolvedPreviousOppositeHand),
                shouldInstantlyReplaceVisibleItem(resolvedPreviousSameHand, resolvedCurrentHand),
                false,
                false);
            pointblank$setHandVisual(mainHand, resolvedCurrentHand, 1.0F);
            return;
        }

        // Example: a gun was cached in the off hand and is now live in the main hand.
        // movedFromOppositeHand is true. If vanilla does not instantly replace the old main-hand
        // stack, the reveal applies and the height becomes 0.0 instead of 1.0.
        boolean movedFromOppositeHand = !resolvedCurrentHand.isEmpty()
            && pointblank$matchesStack(resolvedPreviousOppositeHand, resolvedCurrentHand);
        boolean shouldInstantlyReplace = shouldInstantlyReplaceVisibleItem(resolvedPreviousSameHand, resolvedCurrentHand);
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
            targetHeight);

        pointblank$setHandVisual(mainHand, resolvedCurrentHand, targetHeight);
    }

    @Unique
    private void pointblank$setHandVisual(boolean mainHand, ItemStack itemStack, float height) {
        if(mainHand) {
            mainHandItem = itemStack;
            mainHandHeight = height;
            oMainHandHeight = height;
        } else {
            offHandItem = itemStack;
            offHandHeight = height;
            oOffHandHeight = height;
        }
    }

    @Unique
    private static boolean pointblank$matchesStack(ItemStack first, ItemStack second) {
        // Identity shortcut, which also covers both arguments being null.
        if(first == second) {
            return true;
        }
        if(first == null || second == null || first.isEmpty() || second.isEmpty()) {
            return false;
        }

        // Stack UUIDs decide when both stacks have one, so two guns with equal components but
        // different IDs do not match. Otherwise the comparison falls back to item and components.
        UUID firstId = GunItem.getItemStackId(first);
        UUID secondId = GunItem.getItemStackId(second);
        if(firstId != null && secondId != null) {
            return Objects.equals(firstId, secondId);
        }

        return ItemStack.isSameItemSameComponents(first, second);
    }

    /**
     * Drops the captured head pose once all hands are drawn, so the startup reset cannot reuse a
     * stale matrix.
     */
    @Inject(method = "renderHandsWithItems", at = @At("RETURN"))
    private void pointblank$clearHandsHeadCapture(float partialTicks, PoseStack poseStack, SubmitNodeCollector src, LocalPlayer player, int packedLight, CallbackInfo ci) {
        pointblank$handsHeadPose.remove();
        pointblank$handsHeadNormal.remove();
    }
}
