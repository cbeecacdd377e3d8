/*
 * Hooks Minecraft's first-person held-item renderer so that ItemExtra stacks stay drawn fully
 * raised and hand swaps run by GunHandSwapCoordinator and ClientEventHandler show on screen.
 * During renderArmWithItem it posts a RenderHandEvent once the pose stack is pushed, and when
 * HandSwapDebugLogger is active it wraps the renderItem call with a logged display context. Around
 * the renderer's tick it works at both head and tail. The head finishes or advances swaps and arms
 * new ones; then both ends work out the stack each hand should show (a render override or the live
 * stack) and overwrite the renderer's shadowed cached stacks and heights. The tail adds steps that
 * lower a hand for a pending vanilla-to-gun draw and for the non-gun hand of a single-gun swap.
 * The helpers read and write the shadowed fields and the one pending-id field, so results depend
 * on the order of head, vanilla tick and tail.
 */
package com.alvavio.pointblank.platform.fabric.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.client.ClientEventHandler;
import com.alvavio.pointblank.client.GunHandSwapCoordinator;
import com.alvavio.pointblank.client.debug.HandSwapDebugLogger;
import com.alvavio.pointblank.event.RenderHandEvent;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ItemExtra;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {
    
    /**
     * Log4j logger used only for the startup debug lines gated by DEBUG_STARTUP_JERK.
     */
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Read once at class load through Boolean.getBoolean, so it is true only when the JVM system
     * property pointblank.debug.startupjerk is set to "true" (any case), and changing the property
     * later has no effect.
     */
    private static final boolean DEBUG_STARTUP_JERK = Boolean.getBoolean("pointblank.debug.startupjerk");
    
    /**
     * Cached main-hand stack the renderer draws; the code here replaces it with the visible stack
     * to pin, reveal or hide what the player sees, apart from the live inventory slot.
     */
    @Shadow
    private ItemStack mainHandItem;
    
    @Shadow
    private ItemStack offHandItem;
    
    /**
     * Client instance the tick hooks read the local player from; when it has no player, both hooks
     * return at once.
     */
    @Shadow @Final private Minecraft minecraft;

    /**
     * Current and previous main-hand heights; code here treats 1.0 as fully raised and 0.0 as
     * fully lowered, and its checks count anything under 0.999 as still animating.
     */
    @Shadow private float mainHandHeight;

    @Shadow private float oMainHandHeight;

    /**
     * Off-hand counterparts of the two main-hand heights, handled by the same 1.0, 0.0 and 0.999
     * rules.
     */
    @Shadow private float offHandHeight;

    @Shadow private float oOffHandHeight;
    /**
     * Stack id of a gun whose equip animation from an empty main hand must run untouched; only
     * pointblank$shouldPreserveEmptyToGunMainHandEquipAnimation sets and clears it, and both tick
     * hooks call that method, so the value carries across ticks.
     */
    @Unique private UUID pointblank$pendingEmptyToGunMainHandId;

    /**
     * Decides whether a new stack replaces the cached one instantly; here it only feeds
     * pointblank$applyCompletedHandVisual, which passes the hand's previous cached stack and the
     * new stack.
     */
    @Shadow
    protected abstract boolean shouldInstantlyReplaceVisibleItem(ItemStack existingStack, ItemStack targetStack);
    
    /**
     * Posts a RenderHandEvent right after the pose stack is pushed.
     */
    @Inject(
        method = "renderArmWithItem",
        at = @At(
            value = "INVOKE",
            target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V",
            ordinal = 0,
            shift = At.Shift.AFTER
        )
    )
    public void onRenderArmWithItemAfterPush(
            AbstractClientPlayer playerEntity,
            float partialTicks,
            float pitch,
            InteractionHand hand,
            float swingProgress,
            ItemStack itemStack,
            float equippedProgress,
            PoseStack poseStack,
            SubmitNodeCollector nodeCollector,
            int combinedLight,
            CallbackInfo ci
    ) {
        // Logging happens before the event, so the logged pose is the one listeners receive, not
        // one they have already changed.
        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(
                minecraft.player,
                "fabric-renderArmWithItem",
                "hand=%s item=%s equipped=%.3f swing=%.3f visibleMain=%s visibleOff=%s mainH=%.3f offH=%.3f pose=%s",
                hand,
                HandSwapDebugLogger.describeStack(itemStack),
                equippedProgress,
                swingProgress,
                HandSwapDebugLogger.describeStack(this.mainHandItem),
                HandSwapDebugLogger.describeStack(this.offHandItem),
                mainHandHeight,
                offHandHeight,
                HandSwapDebugLogger.describePose(poseStack)
            );
        }
        // Posted after the first pushPose, so any transform a listener applies to poseStack lands
        // inside the pose frame just pushed for this arm.
        Platform.getInstance().getEventBus().postEvent(new RenderHandEvent(hand, itemStack, poseStack, partialTicks));
    }

    /**
     * When debug logging is active, logs the display context for the hand and
     * records it as the current render-item context.
     */
    @Inject(
        method = "renderArmWithItem",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V"
        )
    )
    private void onRenderArmWithItemBeforeRenderItem(
            AbstractClientPlayer playerEntity,
            float partialTicks,
            float pitch,
            InteractionHand hand,
            float swingProgress,
            ItemStack itemStack,
            float equippedProgress,
            PoseStack poseStack,
            SubmitNodeCollector nodeCollector,
            int combinedLight,
            CallbackInfo ci
    ) {
        // Without active debug logging nothing is pushed, and the unconditional clear after
        // renderItem then has nothing to undo.
        if (!HandSwapDebugLogger.isActive()) {
            return;
        }
        // The off hand renders on the arm opposite the one getMainArm returns for the main hand.
        HumanoidArm renderArm = hand == InteractionHand.MAIN_HAND ? playerEntity.getMainArm() : playerEntity.getMainArm().getOpposite();
        // Example: a left-handed player rendering MAIN_HAND gets renderArm LEFT and so
        // FIRST_PERSON_LEFT_HAND; the same player's OFF_HAND maps to RIGHT and
        // FIRST_PERSON_RIGHT_HAND.
        ItemDisplayContext renderContext = renderArm == HumanoidArm.RIGHT
            ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
            : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        HandSwapDebugLogger.log(
            minecraft.player,
            "fabric-renderItem-call",
            "hand=%s item=%s display=%s equipped=%.3f swing=%.3f pose=%s",
            hand,
            HandSwapDebugLogger.describeStack(itemStack),
            renderContext,
            equippedProgress,
            swingProgress,
            HandSwapDebugLogger.describePose(poseStack)
        );
        // The context pushed here is cleared by the AFTER injection around the same renderItem
        // call.
        HandSwapDebugLogger.pushRenderItemContext(itemStack, renderContext, hand.name());
    }

    /**
     * Runs right after renderItem returns and clears without checking isActive, so a context
     * pushed while logging was active is not left behind if logging is turned off before this
     * point.
     */
    @Inject(
        method = "renderArmWithItem",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            shift = At.Shift.AFTER
        )
    )
    private void onRenderArmWithItemAfterRenderItem(
            AbstractClientPlayer playerEntity,
            float partialTicks,
            float pitch,
            InteractionHand hand,
            float swingProgress,
            ItemStack itemStack,
            float equippedProgress,
            PoseStack poseStack,
            SubmitNodeCollector nodeCollector,
            int combinedLight,
            CallbackInfo ci
    ) {
        HandSwapDebugLogger.clearRenderItemContext();
    }

    /**
     * Runs before the renderer's own tick. It first finishes or advances any active hand swap and
     * arms a new main-hand swap, then pins ItemExtra stacks at full height, so tick starts from
     * the visible stack instead of easing from whatever was cached.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void onTickHead(CallbackInfo ci) {
        LocalPlayer player = this.minecraft.player;
        if (player == null) {
            return;
        }

        // Hands are logged before any swap state changes this tick.
        HandSwapDebugLogger.observeHands(player);
        ClientEventHandler clientEventHandler = ClientEventHandler.getInstance();

        // Each completion call runs only when the coordinator reports that kind of swap active and
        // a ClientEventHandler exists; otherwise the flags stay false, and they drive the visual
        // fix-ups below.
        boolean completedSwapThisTick = false;
        boolean completedOffhandSwapThisTick = false;
        if (clientEventHandler != null && GunHandSwapCoordinator.getInstance().hasActiveMainHandSwap(player)) {
            completedSwapThisTick = clientEventHandler.completeHandSwapIfReady(player);
        }
        // The off-hand step receives the renderer's cached stacks as they stand before this hook
        // changes any of them.
        if (clientEventHandler != null && GunHandSwapCoordinator.getInstance().hasActiveOffhandSwap(player)) {
            completedOffhandSwapThisTick = clientEventHandler.advanceOffhandSwapIfReady(player, mainHandItem, offHandItem);
        }

        // Live stacks are read after the completion calls; they are used for the visual fix-ups
        // and, below, as the fallback when no render override is set.
        ItemStack currentMainHand = player.getMainHandItem();
        ItemStack currentOffHand = player.getOffhandItem();
        // Off-hand completion rewrites both cached hands and runs before the main-hand cases, so a
        // main-hand completion in the same tick writes main last.
        if (completedOffhandSwapThisTick) {
            pointblank$applyCompletedOffhandSwapVisuals(player, "fabric-tick-head", currentMainHand, currentOffHand);
        }
        // After a main-hand swap completes, an empty hand is cached as EMPTY at height 0 and a
        // non-ItemExtra stack is cached at height 0; an ItemExtra stack gets neither and is left
        // to the pinning below.
        if (completedSwapThisTick && currentMainHand.isEmpty()) {
            pointblank$applyCompletedMainHandEmptyVisual(player, "fabric-tick-head");
        } else if (completedSwapThisTick && !(currentMainHand.getItem() instanceof ItemExtra)) {
            pointblank$applyCompletedMainHandNonItemExtraVisual(player, "fabric-tick-head", currentMainHand);
        }
        // Skipped on the tick a swap completes, so the change just finished is not armed again.
        // mainHandItem is passed as the stack currently on screen.
        if (!completedSwapThisTick && clientEventHandler != null && clientEventHandler.hasPendingMainHandSlotChange(player)) {
            GunHandSwapCoordinator.getInstance().armMainHandSwap(player, mainHandItem, currentMainHand, clientEventHandler.getCurrentInventorySlot());
        }

        // A non-null override from the coordinator replaces the live stack as what the hand should
        // show, and null means the live stack is shown; the off hand below follows the same rule.
        ItemStack visibleMainHand = GunHandSwapCoordinator.getInstance().getMainHandRenderOverride(player);
        if (visibleMainHand == null) {
            visibleMainHand = currentMainHand;
        }

        ItemStack visibleOffHand = GunHandSwapCoordinator.getInstance().getOffHandRenderOverride(player);
        if (visibleOffHand == null) {
            visibleOffHand = currentOffHand;
        }

        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(
                player,
                "fabric-itemRendererTick-head",
                "currentMain=%s currentOff=%s visibleMain=%s visibleOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f swapScale=%.3f",
                HandSwapDebugLogger.describeStack(currentMainHand),
                HandSwapDebugLogger.describeStack(currentOffHand),
                HandSwapDebugLogger.describeStack(visibleMainHand),
                HandSwapDebugLogger.describeStack(visibleOffHand),
                mainHandHeight,
                oMainHandHeight,
                offHandHeight,
                oOffHandHeight,
                player.getItemSwapScale(1.0F)
            );
        }

        // Either check stops the main hand from being pinned, leaving the renderer's own height
        // change to play; the first call also updates pointblank$pendingEmptyToGunMainHandId.
        boolean preserveEmptyToGunEquipAnimation = pointblank$shouldPreserveEmptyToGunMainHandEquipAnimation(player, clientEventHandler, currentMainHand);
        boolean delayVanillaToGunMainHandDraw = clientEventHandler != null
            && clientEventHandler.hasPendingVanillaToGunMainHandDraw(player, currentMainHand);

        // The main hand is pinned only for an ItemExtra visible stack with neither exception
        // active; the off hand has no such exceptions.
        boolean stabilizeMain = visibleMainHand.getItem() instanceof ItemExtra
            && !preserveEmptyToGunEquipAnimation
            && !delayVanillaToGunMainHandDraw;
        boolean stabilizeOff = visibleOffHand.getItem() instanceof ItemExtra;
        // Evaluated before the early return because these calls already write to the cached fields
        // when they report true, and a true result keeps the method going.
        boolean clearedStaleMain = pointblank$clearTransferredHandGhost(visibleMainHand, visibleOffHand, true);
        boolean clearedStaleOff = pointblank$clearTransferredHandGhost(visibleOffHand, visibleMainHand, false);
        // Nothing on either hand needs pinning or clearing, so tick runs untouched.
        if (!stabilizeMain && !stabilizeOff && !clearedStaleMain && !clearedStaleOff) {
            return;
        }

        // A pin counts as needed when the cached stack is a different object from the visible one
        // or either height is below 0.999. needsStabilization gates the startup debug lines, while
        // the writes below happen whenever stabilizeMain or stabilizeOff is set.
        boolean mainNeedsStabilization = stabilizeMain
            && (mainHandItem != visibleMainHand || mainHandHeight < 0.999F || oMainHandHeight < 0.999F);
        boolean offNeedsStabilization = stabilizeOff
            && (offHandItem != visibleOffHand || offHandHeight < 0.999F || oOffHandHeight < 0.999F);
        boolean needsStabilization = mainNeedsStabilization || offNeedsStabilization || clearedStaleMain || clearedStaleOff;

        // The startup debug lines read the cached fields before and after pinning, to show what
        // the pin changed.
        if (DEBUG_STARTUP_JERK && needsStabilization) {
            LOGGER.info(
                "[startupdbg] reequip-pre tick={} mainCurrent={} mainVisible={} mainRefEqual={} offCurrent={} offVisible={} offRefEqual={} swapScale={} mainH={} oldMainH={} offH={} oldOffH={}",
                player.tickCount,
                currentMainHand.getItem(),
                this.mainHandItem.getItem(),
                this.mainHandItem == currentMainHand,
                visibleOffHand.getItem(),
                this.offHandItem.getItem(),
                this.offHandItem == visibleOffHand,
                player.getItemSwapScale(1.0F),
                this.mainHandHeight,
                this.oMainHandHeight,
                this.offHandHeight,
                this.oOffHandHeight
            );
        }

        // Writing both heights as 1.0 keeps the current and previous values equal, so the frame
        // has no lowered height to interpolate from.
        if (stabilizeMain) {
            this.mainHandItem = visibleMainHand;
            this.mainHandHeight = 1.0F;
            this.oMainHandHeight = 1.0F;
        }

        if (stabilizeOff) {
            this.offHandItem = visibleOffHand;
            this.offHandHeight = 1.0F;
            this.oOffHandHeight = 1.0F;
        }

        if (DEBUG_STARTUP_JERK && needsStabilization) {
            LOGGER.info(
                "[startupdbg] reequip-post tick={} mainCurrent={} mainVisible={} mainRefEqual={} offCurrent={} offVisible={} offRefEqual={} mainH={} oldMainH={} offH={} oldOffH={}",
                player.tickCount,
                currentMainHand.getItem(),
                this.mainHandItem.getItem(),
                this.mainHandItem == currentMainHand,
                visibleOffHand.getItem(),
                this.offHandItem.getItem(),
                this.offHandItem == visibleOffHand,
                this.mainHandHeight,
                this.oMainHandHeight,
                this.offHandHeight,
                this.oOffHandHeight
            );
        }
    }

    /**
     * Runs after the renderer's own tick and repeats the visible-stack and pinning checks, then
     * applies the tail-only hide steps for a pending vanilla-to-gun draw and for the non-gun hand
     * of a single-gun off-hand swap. It does not call completeHandSwapIfReady,
     * advanceOffhandSwapIfReady or armMainHandSwap.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void onTickTail(CallbackInfo ci) {
        LocalPlayer player = this.minecraft.player;
        if (player == null) {
            return;
        }

        ItemStack currentMainHand = player.getMainHandItem();
        ItemStack visibleMainHand = GunHandSwapCoordinator.getInstance().getMainHandRenderOverride(player);
        if (visibleMainHand == null) {
            visibleMainHand = currentMainHand;
        }

        ItemStack currentOffHand = player.getOffhandItem();
        ItemStack visibleOffHand = GunHandSwapCoordinator.getInstance().getOffHandRenderOverride(player);
        if (visibleOffHand == null) {
            visibleOffHand = currentOffHand;
        }

        ClientEventHandler clientEventHandler = ClientEventHandler.getInstance();
        // Called again here, so the pending id can be set or cleared a second time in the same
        // tick, based on the heights tick just produced.
        boolean preserveEmptyToGunEquipAnimation = pointblank$shouldPreserveEmptyToGunMainHandEquipAnimation(player, clientEventHandler, currentMainHand);
        boolean delayVanillaToGunMainHandDraw = clientEventHandler != null
            && clientEventHandler.hasPendingVanillaToGunMainHandDraw(player, currentMainHand);
        boolean stabilizeMain = visibleMainHand.getItem() instanceof ItemExtra
            && !preserveEmptyToGunEquipAnimation
            && !delayVanillaToGunMainHandDraw;
        boolean stabilizeOff = visibleOffHand.getItem() instanceof ItemExtra;
        boolean clearedStaleMain = pointblank$clearTransferredHandGhost(visibleMainHand, visibleOffHand, true);
        boolean clearedStaleOff = pointblank$clearTransferredHandGhost(visibleOffHand, visibleMainHand, false);
        // Unlike the head, a pending vanilla-to-gun draw alone keeps the method going, because the
        // hide step below runs only on this path.
        if (!delayVanillaToGunMainHandDraw && !stabilizeMain && !stabilizeOff && !clearedStaleMain && !clearedStaleOff) {
            return;
        }

        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(
                player,
                "fabric-itemRendererTick-tail",
                "currentMain=%s currentOff=%s visibleMain=%s visibleOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f swapScale=%.3f",
                HandSwapDebugLogger.describeStack(currentMainHand),
                HandSwapDebugLogger.describeStack(currentOffHand),
                HandSwapDebugLogger.describeStack(visibleMainHand),
                HandSwapDebugLogger.describeStack(visibleOffHand),
                mainHandHeight,
                oMainHandHeight,
                offHandHeight,
                oOffHandHeight,
                player.getItemSwapScale(1.0F)
            );
        }

        boolean mainNeedsStabilization = stabilizeMain
            && (mainHandItem != visibleMainHand || mainHandHeight < 0.999F || oMainHandHeight < 0.999F);
        boolean offNeedsStabilization = stabilizeOff
            && (offHandItem != visibleOffHand || offHandHeight < 0.999F || oOffHandHeight < 0.999F);
        boolean needsStabilization = mainNeedsStabilization || offNeedsStabilization || clearedStaleMain || clearedStaleOff;

        if (DEBUG_STARTUP_JERK && needsStabilization) {
            LOGGER.info(
                "[startupdbg] reequip-tail-pre tick={} mainCurrent={} mainVisible={} mainRefEqual={} offCurrent={} offVisible={} offRefEqual={} swapScale={} mainH={} oldMainH={} offH={} oldOffH={}",
                player.tickCount,
                currentMainHand.getItem(),
                this.mainHandItem.getItem(),
                this.mainHandItem == currentMainHand,
                visibleOffHand.getItem(),
                this.offHandItem.getItem(),
                this.offHandItem == visibleOffHand,
                player.getItemSwapScale(1.0F),
                this.mainHandHeight,
                this.oMainHandHeight,
                this.offHandHeight,
                this.oOffHandHeight
            );
        }

        // The same pinning as at the head runs again after tick, so whatever that method
        // left in these fields is overwritten before the next render.
        if (stabilizeMain) {
            this.mainHandItem = visibleMainHand;
            this.mainHandHeight = 1.0F;
            this.oMainHandHeight = 1.0F;
        }

        if (stabilizeOff) {
            this.offHandItem = visibleOffHand;
            this.offHandHeight = 1.0F;
            this.oOffHandHeight = 1.0F;
        }

        // stabilizeMain is false whenever this flag is true, so on this path only the hide step
        // drives the main hand.
        if (delayVanillaToGunMainHandDraw) {
            pointblank$applyPendingVanillaToGunMainHandHide(player, clientEventHandler, currentMainHand);
        }

        // The coordinator names the hand whose non-gun stack must be lowered; a null hand makes
        // the call do nothing.
        pointblank$applySingleGunNonGunHide(
            player,
            GunHandSwapCoordinator.getInstance().getSingleGunOffhandSwapNonGunSourceHand(player),
            currentMainHand,
            currentOffHand
        );

        if (DEBUG_STARTUP_JERK && needsStabilization) {
            LOGGER.info(
                "[startupdbg] reequip-tail-post tick={} mainCurrent={} mainVisible={} mainRefEqual={} offCurrent={} offVisible={} offRefEqual={} mainH={} oldMainH={} offH={} oldOffH={}",
                player.tickCount,
                currentMainHand.getItem(),
                this.mainHandItem.getItem(),
                this.mainHandItem == currentMainHand,
                visibleOffHand.getItem(),
                this.offHandItem.getItem(),
                this.offHandItem == visibleOffHand,
                this.mainHandHeight,
                this.oMainHandHeight,
                this.offHandHeight,
                this.oOffHandHeight
            );
        }
    }

    /**
     * Lowers the named hand's non-ItemExtra stack by 0.4 per call and caches that live stack so it
     * is drawn while it sinks; empty or ItemExtra stacks, or a null player or hand, are left
     * untouched.
     */
    private void pointblank$applySingleGunNonGunHide(LocalPlayer player, InteractionHand hand, ItemStack currentMainHand, ItemStack currentOffHand) {
        if (player == null || hand == null) {
            return;
        }

        boolean mainHand = hand == InteractionHand.MAIN_HAND;
        ItemStack currentHand = mainHand ? currentMainHand : currentOffHand;
        if (currentHand == null || currentHand.isEmpty() || currentHand.getItem() instanceof ItemExtra) {
            return;
        }

        float currentHeight = mainHand ? this.mainHandHeight : this.offHandHeight;
        float previousHeight = mainHand ? this.oMainHandHeight : this.oOffHandHeight;
        // Starting from the lower of the two heights means the hand never jumps upward, even if
        // tick raised the current height. Example: current 0.8 and previous 1.0 give base 0.8 and
        // next 0.4, stored as old 0.8 and current 0.4.
        float baseHeight = Math.min(currentHeight, previousHeight);
        float nextHeight = Mth.clamp(baseHeight - 0.4F, 0.0F, 1.0F);
        // For heights within 0 to 1, the next value is below the current one unless the current
        // height is already 0, so this returns only once the right stack is cached and fully
        // lowered; a cached stack that does not match is always replaced.
        if (nextHeight >= currentHeight && pointblank$matchesStack(mainHand ? this.mainHandItem : this.offHandItem, currentHand)) {
            return;
        }

        if (mainHand) {
            this.mainHandItem = currentHand;
            this.oMainHandHeight = baseHeight;
            this.mainHandHeight = nextHeight;
        } else {
            this.offHandItem = currentHand;
            this.oOffHandHeight = baseHeight;
            this.offHandHeight = nextHeight;
        }

        HandSwapDebugLogger.log(
            player,
            "fabric-singleGunNonGunHide",
            "hand=%s stack=%s rawCurrent=%.3f rawOld=%.3f appliedFrom=%.3f to=%.3f",
            hand,
            HandSwapDebugLogger.describeStack(currentHand),
            currentHeight,
            previousHeight,
            baseHeight,
            nextHeight
        );
    }

    /**
     * Reports whether the main hand holds a gun just drawn from an empty hand that is still
     * rising, so callers skip pinning it at 1.0 and let the equip animation play. The tracked id
     * is kept across calls and dropped once the hand no longer shows that gun or the animation
     * ends.
     */
    @Unique
    private boolean pointblank$shouldPreserveEmptyToGunMainHandEquipAnimation(
        LocalPlayer player,
        ClientEventHandler clientEventHandler,
        ItemStack currentMainHand
    ) {
        // A main-hand stack that is not a GunItem, or a gun without a stack id, ends tracking.
        if (!(currentMainHand.getItem() instanceof GunItem)) {
            this.pointblank$pendingEmptyToGunMainHandId = null;
            return false;
        }

        UUID currentStackId = GunItem.getItemStackId(currentMainHand);
        if (currentStackId == null) {
            this.pointblank$pendingEmptyToGunMainHandId = null;
            return false;
        }

        // A different gun in the hand discards the old id before this call decides whether to
        // track the new one.
        if (this.pointblank$pendingEmptyToGunMainHandId != null
            && !Objects.equals(this.pointblank$pendingEmptyToGunMainHandId, currentStackId)) {
            this.pointblank$pendingEmptyToGunMainHandId = null;
        }

        // A null cached stack counts as empty here, the same as an empty stack.
        boolean cachedMainIsEmpty = this.mainHandItem == null || this.mainHandItem.isEmpty();
        boolean initialSlotUpdate = clientEventHandler != null && clientEventHandler.isInitialSlotUpdatePending();
        boolean pendingSlotChange = clientEventHandler != null && clientEventHandler.hasPendingMainHandSlotChange(player);

        // Tracking starts only for a real slot change from an empty cached hand, not during the
        // initial slot update and not while a coordinated main-hand swap is active.
        if (this.pointblank$pendingEmptyToGunMainHandId == null
            && cachedMainIsEmpty
            && pendingSlotChange
            && !initialSlotUpdate
            && !GunHandSwapCoordinator.getInstance().hasActiveMainHandSwap(player)) {
            this.pointblank$pendingEmptyToGunMainHandId = currentStackId;
        }

        // Reached with no id tracked or with an id that differs from the current stack, for
        // example when the start conditions above failed.
        if (!Objects.equals(this.pointblank$pendingEmptyToGunMainHandId, currentStackId)) {
            return false;
        }

        boolean cachedMainMatchesCurrent = pointblank$matchesStack(this.mainHandItem, currentMainHand);
        // The animation counts as running when the cache is still empty or shows this gun with
        // either height below 0.999. Once the cached gun reaches 0.999 in both heights, or the
        // cache shows another non-empty stack, tracking ends and this call returns false, so the
        // hand can be pinned.
        boolean equipAnimationStillRunning = cachedMainIsEmpty
            || (cachedMainMatchesCurrent && (this.mainHandHeight < 0.999F || this.oMainHandHeight < 0.999F));

        if (!equipAnimationStillRunning) {
            this.pointblank$pendingEmptyToGunMainHandId = null;
            return false;
        }

        return true;
    }

    /**
     * Hides the outgoing vanilla stack before the gun draw. It caches and lowers the outgoing
     * stack; when the main-hand height reaches 0 it caches the gun at height 0 and calls
     * completeVanillaToGunMainHandDraw.
     */
    private void pointblank$applyPendingVanillaToGunMainHandHide(
        LocalPlayer player,
        ClientEventHandler clientEventHandler,
        ItemStack currentMainHand
    ) {
        // Nothing happens without a player, a handler and a non-empty live main-hand stack, and
        // likewise below when the handler gives no outgoing stack.
        if (player == null || clientEventHandler == null || currentMainHand == null || currentMainHand.isEmpty()) {
            return;
        }

        ItemStack outgoingMainHand = clientEventHandler.getPendingVanillaToGunMainHandDrawSource(player, currentMainHand);
        if (outgoingMainHand == null || outgoingMainHand.isEmpty()) {
            return;
        }

        // Raw heights are captured before any write, so the log lines show what tick left.
        float currentHeight = this.mainHandHeight;
        float previousHeight = this.oMainHandHeight;

        // The outgoing stack is already cached, so the heights are left as they are; the gun is
        // swapped in only once mainHandHeight has reached 0.
        if (pointblank$matchesStack(this.mainHandItem, outgoingMainHand)) {
            HandSwapDebugLogger.log(
                player,
                "fabric-vanillaToGunMainHandHide",
                "stack=%s rawCurrent=%.3f rawOld=%.3f appliedFrom=%.3f to=%.3f preserved=true",
                HandSwapDebugLogger.describeStack(outgoingMainHand),
                currentHeight,
                previousHeight,
                previousHeight,
                currentHeight
            );

            // This branch leaves the hand alone while mainHandHeight is above 0.
            if (currentHeight > 0.0F) {
                return;
            }

            // Setting the gun at 0 in both heights starts its reveal from fully lowered, and only
            // then is the draw reported complete.
            this.pointblank$setHandVisual(true, currentMainHand, 0.0F);
            clientEventHandler.completeVanillaToGunMainHandDraw(player);
            HandSwapDebugLogger.log(
                player,
                "fabric-vanillaToGunMainHandHide-complete",
                "currentMain=%s mainH=%.3f oldMainH=%.3f",
                HandSwapDebugLogger.describeStack(currentMainHand),
                this.mainHandHeight,
                this.oMainHandHeight
            );
            return;
        }

        // Example: the first call, with the outgoing stack not yet cached and heights 1.0 and 1.0,
        // gives base 1.0 and next 0.6, so the method returns and later calls take the branch
        // above. With base 0.3, next clamps to 0.0 and the gun is swapped in on the same call.
        float baseHeight = Math.min(currentHeight, previousHeight);
        float nextHeight = Mth.clamp(baseHeight - 0.4F, 0.0F, 1.0F);
        this.mainHandItem = outgoingMainHand;
        this.oMainHandHeight = baseHeight;
        this.mainHandHeight = nextHeight;

        HandSwapDebugLogger.log(
            player,
            "fabric-vanillaToGunMainHandHide",
            "stack=%s rawCurrent=%.3f rawOld=%.3f appliedFrom=%.3f to=%.3f",
            HandSwapDebugLogger.describeStack(outgoingMainHand),
            currentHeight,
            previousHeight,
            baseHeight,
            nextHeight
        );

        if (nextHeight > 0.0F) {
            return;
        }

        // Same completion as the cached-outgoing branch, reached when this call's lowering hits 0.
        this.pointblank$setHandVisual(true, currentMainHand, 0.0F);
        clientEventHandler.completeVanillaToGunMainHandDraw(player);
        HandSwapDebugLogger.log(
            player,
            "fabric-vanillaToGunMainHandHide-complete",
            "currentMain=%s mainH=%.3f oldMainH=%.3f",
            HandSwapDebugLogger.describeStack(currentMainHand),
            this.mainHandHeight,
            this.oMainHandHeight
        );
    }

    // Clears a cached hand that still shows an ItemExtra stack which now sits in the opposite hand.
    private boolean pointblank$clearTransferredHandGhost(ItemStack visibleHand, ItemStack oppositeVisibleHand, boolean mainHand) {
        // Applies only when this hand should now be empty and the opposite hand shows something; a
        // null or non-empty visible stack clears nothing.
        if (visibleHand == null || !visibleHand.isEmpty() || oppositeVisibleHand == null || oppositeVisibleHand.isEmpty()) {
            return false;
        }

        ItemStack staleHand = mainHand ? this.mainHandItem : this.offHandItem;
        // Both the stale cached stack and the opposite visible stack must be ItemExtra, and
        // matchesStack must treat them as one stack, for example by equal stack ids.
        if (!(staleHand.getItem() instanceof ItemExtra) || !(oppositeVisibleHand.getItem() instanceof ItemExtra)) {
            return false;
        }

        if (!pointblank$matchesStack(staleHand, oppositeVisibleHand)) {
            return false;
        }

        // The emptied hand is set to full height 1.0 in both fields, so nothing animates into the
        // empty hand; returning true keeps both tick hooks from returning early.
        if (mainHand) {
            this.mainHandItem = ItemStack.EMPTY;
            this.mainHandHeight = 1.0F;
            this.oMainHandHeight = 1.0F;
        } else {
            this.offHandItem = ItemStack.EMPTY;
            this.offHandHeight = 1.0F;
            this.oOffHandHeight = 1.0F;
        }

        return true;
    }

    /**
     * After an off-hand swap completes, sets the cached visuals for both hands, main hand first,
     * and opens a debug log window before the change and logs the result after it.
     */
    private void pointblank$applyCompletedOffhandSwapVisuals(LocalPlayer player, String completionSite, ItemStack currentMainHand, ItemStack currentOffHand) {
        // Both cached stacks are captured before either hand is updated, because the main-hand
        // call overwrites mainHandItem and the off-hand call still needs the old value as its
        // opposite hand.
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

        // Each hand is judged against its own previous stack and the other hand's previous stack,
        // so a stack that crossed hands is detected in either direction.
        pointblank$applyCompletedHandVisual(player, completionSite, true, currentMainHand, previousMainHand, previousOffHand);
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
     * After a main-hand swap ends in an empty hand, caches EMPTY at height 0 in both height
     * fields, with debug lines before and after.
     */
    private void pointblank$applyCompletedMainHandEmptyVisual(LocalPlayer player, String completionSite) {
        HandSwapDebugLogger.beginWindow(
            player,
            completionSite + "-main-empty-completion-pre",
            "cachedMain=%s cachedOff=%s mainH=%.3f oldMainH=%.3f offH=%.3f oldOffH=%.3f",
            HandSwapDebugLogger.describeStack(this.mainHandItem),
            HandSwapDebugLogger.describeStack(this.offHandItem),
            this.mainHandHeight,
            this.oMainHandHeight,
            this.offHandHeight,
            this.oOffHandHeight
        );

        pointblank$setHandVisual(true, ItemStack.EMPTY, 0.0F);

        HandSwapDebugLogger.log(
            player,
            completionSite + "-main-empty-completion-post",
            "cachedMain=%s mainH=%.3f oldMainH=%.3f",
            HandSwapDebugLogger.describeStack(this.mainHandItem),
            this.mainHandHeight,
            this.oMainHandHeight
        );
    }

    /**
     * After a main-hand swap ends on a non-ItemExtra stack, caches that live stack at height 0 in
     * both fields, so it starts fully lowered.
     */
    private void pointblank$applyCompletedMainHandNonItemExtraVisual(LocalPlayer player, String completionSite, ItemStack currentMainHand) {
        HandSwapDebugLogger.beginWindow(
            player,
            completionSite + "-main-non-item-extra-completion-pre",
            "cachedMain=%s currentMain=%s mainH=%.3f oldMainH=%.3f",
            HandSwapDebugLogger.describeStack(this.mainHandItem),
            HandSwapDebugLogger.describeStack(currentMainHand),
            this.mainHandHeight,
            this.oMainHandHeight
        );

        pointblank$setHandVisual(true, currentMainHand, 0.0F);

        HandSwapDebugLogger.log(
            player,
            completionSite + "-main-non-item-extra-completion-post",
            "cachedMain=%s mainH=%.3f oldMainH=%.3f",
            HandSwapDebugLogger.describeStack(this.mainHandItem),
            this.mainHandHeight,
            this.oMainHandHeight
        );
    }

    /**
     * Decides the cached stack and height for one hand after an off-hand swap completes: ItemExtra
     * stacks go straight to 1.0, and other stacks start at 0.0 or appear at 1.0.
     */
    private void pointblank$applyCompletedHandVisual(LocalPlayer player, String completionSite, boolean mainHand, ItemStack currentHand, ItemStack previousSameHand, ItemStack previousOppositeHand) {
        // Null stacks are replaced with ItemStack.EMPTY, so the checks below never see null.
        ItemStack resolvedCurrentHand = currentHand != null ? currentHand : ItemStack.EMPTY;
        ItemStack resolvedPreviousSameHand = previousSameHand != null ? previousSameHand : ItemStack.EMPTY;
        ItemStack resolvedPreviousOppositeHand = previousOppositeHand != null ? previousOppositeHand : ItemStack.EMPTY;

        // ItemExtra stacks skip the reveal decision and are shown at full height. The shouldInstantlyReplaceVisibleItem
        // result is computed here only for the log line.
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
            // Height 1.0 in both fields shows the ItemExtra stack fully raised at once, the same
            // state the tick hooks pin it to.
            pointblank$setHandVisual(mainHand, resolvedCurrentHand, 1.0F);
            return;
        }

        // A non-ItemExtra stack plays a reveal from height 0 only when it came from the other hand
        // and shouldInstantlyReplaceVisibleItem does not ask for an instant replace; in every other case it appears at
        // height 1.0.
        boolean movedFromOppositeHand = !resolvedCurrentHand.isEmpty() && pointblank$matchesStack(resolvedPreviousOppositeHand, resolvedCurrentHand);
        boolean shouldInstantlyReplace = this.shouldInstantlyReplaceVisibleItem(resolvedPreviousSameHand, resolvedCurrentHand);
        boolean shouldAnimateReveal = movedFromOppositeHand && !shouldInstantlyReplace;
        // Example: a non-ItemExtra stack that matchesStack finds in the previous opposite hand,
        // with shouldInstantlyReplaceVisibleItem false, gets 0.0; the same stack with no match in
        // the opposite hand, or an empty hand, gets 1.0.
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
     * Writes one stack and one height into both the current and previous fields of a hand, leaving
     * no difference between them to blend across a frame.
     */
    private void pointblank$setHandVisual(boolean mainHand, ItemStack itemStack, float height) {
        if (mainHand) {
            this.mainHandItem = itemStack;
            this.mainHandHeight = height;
            this.oMainHandHeight = height;
        } else {
            this.offHandItem = itemStack;
            this.offHandHeight = height;
            this.oOffHandHeight = height;
        }
    }

    /**
     * Two stacks count as the same when they are one object, carry equal stack ids, or, when
     * either side lacks an id, have the same item and components.
     */
    private static boolean pointblank$matchesStack(ItemStack first, ItemStack second) {
        if (first == second) {
            return true;
        }
        // Distinct empty or null stacks never match, while one shared instance, such as
        // ItemStack.EMPTY passed twice, matches through the identity check above.
        if (first == null || second == null || first.isEmpty() || second.isEmpty()) {
            return false;
        }
        UUID firstId = GunItem.getItemStackId(first);
        UUID secondId = GunItem.getItemStackId(second);
        // UUIDs decide only when both stacks carry one; if either lacks an id, isSameItemSameComponents
        // decides.
        if (firstId != null && secondId != null) {
            return Objects.equals(firstId, secondId);
        }
        return ItemStack.isSameItemSameComponents(first, second);
    }
}
