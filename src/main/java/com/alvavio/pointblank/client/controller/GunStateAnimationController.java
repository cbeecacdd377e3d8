/*
 * Drives one GeckoLib animation controller for a gun item in first-person view from the
 * client-side gun state. Callers queue reset requests through the scheduleReset overloads into
 * pendingActions, and those requests are applied only when the StateHandler runs for a
 * first-person render; resetNow and clearNow act at once and discard the queue. The StateHandler
 * works out which held gun the rendered stack belongs to, looks up its GunClientState and chooses
 * CONTINUE or STOP from the shouldAnimate predicate. extractControllerState then adjusts
 * GeckoLib's controller state: it holds finished one-shot animations, applies a queued start
 * offset and an external transition blend, and emits nothing outside first person or while
 * stopped.
 */
package com.alvavio.pointblank.client.controller;

import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.client.GunHandSwapCoordinator;
import com.alvavio.pointblank.client.GunStateListener;
import com.alvavio.pointblank.constant.PointBlankDataTickets;
import com.alvavio.pointblank.feature.ConditionContext;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.util.ClientUtil;

import it.unimi.dsi.fastutil.objects.Reference2DoubleOpenHashMap;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.animation.object.LoopType;
import software.bernie.geckolib.animation.object.PlayState;
import software.bernie.geckolib.animation.state.AnimationPoint;
import software.bernie.geckolib.animation.state.AnimationTest;
import software.bernie.geckolib.animation.state.ControllerState;
import software.bernie.geckolib.cache.animation.BoneAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.loading.math.MathParser;
import software.bernie.geckolib.loading.math.MolangQueries;
import software.bernie.geckolib.loading.math.value.Variable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;

public class GunStateAnimationController extends AnimationController<GunItem> implements GunStateListener {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Diagnostic switches are read once from JVM system properties when the class loads;
     * Boolean.getBoolean is true only when the property's text equals "true", ignoring case.
     */
    private static final boolean DEBUG_STARTUP_JERK = Boolean.getBoolean("pointblank.debug.startupjerk");
    private static final boolean DEBUG_DUAL_WIELD = Boolean.getBoolean("pointblank.debug.dualwield");
    private static final boolean DEBUG_ANIM_STATE = Boolean.getBoolean("pointblank.debug.animstate");
    private static final boolean TRACE_ANIM_STATE =
        Boolean.parseBoolean(System.getProperty("pointblank.debug.animtrace", "false"));
    /**
     * The filter is lower-cased once so that gun names can be matched case-insensitively by
     * substring; an empty filter traces every gun.
     */
    private static final String TRACE_GUN_FILTER =
        System.getProperty("pointblank.debug.animtrace.filter", "").toLowerCase();
    /**
     * Static, so it is shared by every instance: the every-twelfth-call trace sampling counts
     * calls from all controllers together.
     */
    private static int traceControllerStateCounter = 0;
    /**
     * Holds the last play state seen by the animstate and anim-molang logging in
     * extractControllerState, so that each of them logs only when the state changes.
     */
    private PlayState lastLoggedPlayState = null;
    private PlayState lastTracePlayState = null;
    /**
     * Start offset requested by a raw-animation reset. Both fields are set and cleared together,
     * and they stay pending until applyPendingStartOffset finds that same animation current and
     * out of transition.
     */
    private @Nullable RawAnimation pendingStartOffsetAnimation = null;
    private @Nullable Double pendingStartOffsetSeconds = null;
    /**
     * Source point and length in ticks of an explicit blend carried by a reset.
     * applyExternalTransitionBlend uses them until the blend time has elapsed or the animation
     * finishes.
     */
    private @Nullable AnimationPoint externalTransitionPoint = null;
    private @Nullable Integer externalTransitionTicks = null;
    /**
     * The inherited transitionTicks value captured at construction. Every reset restores it, so a
     * changed transition length does not carry over into later animations.
     */
    private final int defaultTransitionTicks;
    private final RawAnimation animation;
    /**
     * Tested on every first-person decision that reaches a resolved gun state; true starts or
     * keeps the animation running.
     */
    private Predicate<ConditionContext> shouldAnimate;

    /**
     * Makes the play-state decision for its controller. currentPlayState remembers the last
     * result, so that transitions are logged once and non-first-person calls can repeat it; resets
     * set it to null so the next result counts as a change.
     */
    private static class StateHandler implements AnimationStateHandler<GunItem> {

        private PlayState currentPlayState;

        @Override
        public PlayState handle(AnimationTest<GunItem> state) {

            GunStateAnimationController controller = getThisController(state);
            ItemDisplayContext perspective = state.getData(DataTickets.ITEM_RENDER_PERSPECTIVE);

            // Outside first-person views the queue is not drained and nothing is recomputed. The
            // last decision is returned instead, falling back to the controller's own play state
            // before any decision exists.
            if(!isFirstPersonPerspective(perspective)) {
                return this.currentPlayState != null ? this.currentPlayState : controller.getPlayState();
            }

            // Queued resets run here in order, before the decision is made, so the decision sees
            // the animation they set.
            while(!controller.pendingActions.isEmpty()) {
                Action action = controller.pendingActions.removeFirst();
                action.execute(state);
            }
            
            ItemStack itemStack = state.getData(PointBlankDataTickets.ITEMSTACK);
            
            // Returns STOP directly, without going through setPlayState, so currentPlayState is
            // left unchanged and nothing is logged.
            if (itemStack == null) {
                return PlayState.STOP;
            }

            Player player = ClientUtil.getClientPlayer();
            GunClientState gunClientState = null;

            if (player == null || !(itemStack.getItem() instanceof GunItem)) {
                return setPlayState(PlayState.STOP, controller, gunClientState, itemStack);
            }

            // Maps the rendered stack to a held gun's context (hand, slot and stack); without a
            // context the gun cannot be tied to a client state, so the controller stops.
            @SuppressWarnings("null")
            GunItem.OperableGunContext renderedContext =
                resolveContextForRenderedStack(player, perspective, itemStack);
            if (renderedContext == null) {
                return setPlayState(PlayState.STOP, controller, gunClientState, itemStack);
            }

            ItemStack contextStack = renderedContext.itemStack();
            gunClientState = GunClientState.getState(player, contextStack, renderedContext.slotIndex(), renderedContext.offhand());
            // The predicate receives the perspective of the hand the context resolved to, which
            // can differ from the perspective passed in with the render data.
            @SuppressWarnings("null")
            ItemDisplayContext effectivePerspective = GunItem.getFirstPersonDisplayContext(player, renderedContext.hand());
            if (gunClientState != null && controller.shouldAnimate.test(
                                    new ConditionContext(player, contextStack, gunClientState, effectivePerspective))) {
                return setPlayState(PlayState.CONTINUE, controller, gunClientState, itemStack);
            }
            
            // Only an animation that is already CONTINUE can be kept alive by
            // shouldContinueAnimation; a stopped animation needs shouldAnimate to hold before it
            // starts.
            if (gunClientState != null && controller.getPlayState() == PlayState.CONTINUE) {
                // Determines if an already running animation should keep playing
                if (controller.shouldContinueAnimation(gunClientState)) {                    
                    return setPlayState(PlayState.CONTINUE, controller, gunClientState, itemStack);
                }
            }
                
            return setPlayState(PlayState.STOP, controller, gunClientState, itemStack);
        }

        /**
         * Tries the hand-swap coordinator's visible context first, then the hand whose
         * first-person perspective matches. Returns null for a null player or for a null or empty
         * stack.
         */
        private GunItem.OperableGunContext resolveContextForRenderedStack(
            Player player,
            ItemDisplayContext perspective,
            ItemStack renderedStack
        ) {
            if(player == null || renderedStack == null || renderedStack.isEmpty()) {
                return null;
            }

            GunItem.OperableGunContext visibleContext = GunHandSwapCoordinator.getInstance().getVisibleContext(player, renderedStack, perspective);
            if(visibleContext != null) {
                return visibleContext;
            }

            GunItem.OperableGunContext perspectiveContext = resolveContextForPerspective(player, perspective);
            if(perspectiveContext != null) {
                return perspectiveContext;
            }

            if (DEBUG_DUAL_WIELD && perspectiveContext != null) {
                LOGGER.info(

                    "[dual-debug] resolveContextForRenderedStack perspective-miss perspective={} renderedId={} perspectiveId={} perspectiveContext={}",
                    perspective,

                    GunItem.getItemStackId(renderedStack),

                    GunItem.getItemStackId(perspectiveContext.itemStack()),

                    describeContext(perspectiveContext)
                );

            }

            // Execution reaches this point only when both lookups returned null, so the log
            // describes an unresolved stack and the method returns null.
            if (DEBUG_DUAL_WIELD) {
                LOGGER.info(

                    "[dual-debug] resolveContextForRenderedStack unresolved perspective={} renderedId={} mainId={} offhandId={}",
                    perspective,

                    GunItem.getItemStackId(renderedStack),

                    GunItem.getItemStackId(player.getMainHandItem()),

                    GunItem.getItemStackId(player.getOffhandItem())
                );

            }

            return perspectiveContext;
        }

        /**
         * Compares the render perspective with the perspective each hand currently renders in. The
         * main hand is checked first, so if both hands share a perspective the main-hand context
         * wins.
         */
        private GunItem.OperableGunContext resolveContextForPerspective(Player player, ItemDisplayContext perspective) {
            if(player == null) {
                return null;
            }

            ItemDisplayContext mainPerspective = GunItem.getFirstPersonDisplayContext(player, InteractionHand.MAIN_HAND);
            if(perspective == mainPerspective) {
                return GunItem.resolveMainHandGunContext(player);
            }

            ItemDisplayContext offhandPerspective = GunItem.getFirstPersonDisplayContext(player, InteractionHand.OFF_HAND);
            if(perspective == offhandPerspective) {
                return GunItem.resolveOffhandGunContext(player);
            }

            return null;
        }
        
        /**
         * Always stores and returns the given state, but reaches the logging only when it differs
         * from the previous one. After a reset the stored value is null, so the first decision
         * after it always counts as a transition.
         */
        private PlayState setPlayState(PlayState playState, GunStateAnimationController controller, GunClientState gunClientState, ItemStack itemStack) {
            if(this.currentPlayState != playState) {
                LOGGER.debug("Controller: {}, transition: {} -> {}, gunState: {}, currentAnim: {}, animState: {}",
                             controller.getName(),
                             this.currentPlayState,
                             playState,
                             gunClientState == null ? "null" : gunClientState.getFireState(),
                              controller.getCurrentRawAnimation() != null ? controller.getCurrentRawAnimation().toString() : "null",
                              controller.getPlayState());
                if(TRACE_ANIM_STATE && itemStack != null && itemStack.getItem() instanceof GunItem gunItem) {
                    String currentAnimation = getAnimationStageName(controller.getCurrentRawAnimation());
                    // STOP is reported as stopped whether or not a transition is running;
                    // otherwise the controller's transition flag separates transitioning from
                    // running.
                    String phase = playState == PlayState.STOP ? "stopped" : (controller.isTransitioning() ? "transitioning" : "running");
                    LOGGER.info("[anim-trace] gun={} controller={} transition={} -> {} phase={} currentAnim={} fireState={} geckoPlayState={} timelineTime={} hasFinished={}",
                        gunItem.getItemName(),
                        controller.getName(),
                        this.currentPlayState,
                        playState,
                        phase,
                        currentAnimation,
                        gunClientState != null ? gunClientState.getFireState() : "null",
                        controller.getPlayState(),
                        controller.timelineTime,
                        controller.hasAnimationFinished());
                }
            }
            this.currentPlayState = playState;
            return this.currentPlayState;
        }

        private GunStateAnimationController getThisController(AnimationTest<GunItem> state) {
            return (GunStateAnimationController) state.controller();
        }
        
        private boolean isFirstPersonPerspective(ItemDisplayContext perspective) {
            return perspective == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND || perspective == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        }
    }
        
    /**
     * A deferred operation, run by the state handler against the current animation test before it
     * decides the play state.
     */
    @FunctionalInterface
    private interface Action {
        void execute(AnimationTest<GunItem> state);
    }
        
    /**
     * A queued request to switch animation, optionally with a start offset or with a blend from a
     * given point. animationName is kept so that scheduleReset can drop repeated requests.
     */
    private class ResetAction implements Action {
        private final RawAnimation rawAnimation; 
        private final String animationName;
        private final @Nullable Double startOffsetSeconds;
        private final @Nullable AnimationPoint transitionPoint;
        private final @Nullable Integer transitionTicks;
            
        ResetAction(String animationName) {
            this(getAnimation(animationName), animationName, null, null, null);
        }

        /**
         * The name is taken from the first stage, so a later name-based request for that same
         * stage name is treated as a duplicate of this action.
         */
        ResetAction(@SuppressWarnings("null") RawAnimation rawAnimation, @Nullable Double startOffsetSeconds) {
            this(rawAnimation, getAnimationStageName(rawAnimation), startOffsetSeconds, null, null);
        }

        ResetAction(String animationName,
                    @Nullable AnimationPoint transitionPoint,
                    @Nullable Integer transitionTicks) {
            this(getAnimation(animationName), animationName, null, transitionPoint, transitionTicks);
        }

        private ResetAction(@SuppressWarnings("null") RawAnimation rawAnimation,
                            String animationName,
                            @Nullable Double startOffsetSeconds,
                            @Nullable AnimationPoint transitionPoint,
                            @Nullable Integer transitionTicks) {
            this.rawAnimation = rawAnimation;
            this.animationName = animationName;
            this.startOffsetSeconds = startOffsetSeconds;
            this.transitionPoint = transitionPoint;
            this.transitionTicks = transitionTicks;
        }

        @Override
        public void execute(AnimationTest<GunItem> state) {
            AnimationController<GunItem> controller = state.controller();
            RawAnimation currentRawAnim = controller.getCurrentRawAnimation();
            boolean isSameAnimation = rawAnimation.equals(currentRawAnim);
            // A looping animation that is already current keeps running rather than restarting. A
            // non-looping one is restarted, so a repeated one-shot plays again from the beginning.
            boolean skip = isSameAnimation && GunStateAnimationController.this.loop;
            if(DEBUG_STARTUP_JERK) {
                LOGGER.info("[startupdbg] executeReset controller={} requested={} current={} same={} loop={} playState={} action={}",
                    getName(), getAnimationStageName(rawAnimation), getAnimationStageName(currentRawAnim),
                    isSameAnimation, GunStateAnimationController.this.loop, controller.getPlayState(), skip ? "skip" : "apply");
            }
            if(skip) {
                return;
            } else {
                ((StateHandler)GunStateAnimationController.this.stateHandler).currentPlayState = null;
                // Order matters here. The old offset and blend are cleared and the default
                // transition length restored before reset, and the new ones are queued only after
                // setAnimation, so values from an earlier reset cannot leak into this one.
                clearPendingStartOffset();
                clearExternalTransitionBlend();
                GunStateAnimationController.this.transitionTicks = defaultTransitionTicks;
                controller.reset();
                controller.setAnimation(rawAnimation);
                queuePendingStartOffset(rawAnimation, startOffsetSeconds);
                queueExternalTransitionBlend(transitionPoint, transitionTicks);
            }
        }
    }

    /**
     * A first-in, first-out queue filled by scheduleReset and drained by StateHandler.handle in
     * first person; resetNow and clearNow empty it without running its actions.
     */
    private Deque<Action> pendingActions = new ArrayDeque<>();
    /**
     * The default animation, used whenever a caller passes a null name; nothing in this class
     * changes it after construction.
     */
    private String animationName;
    private Map<String, RawAnimation> animations = new HashMap<>();
    /**
     * One loop flag applies to every animation this controller builds; when it is false,
     * nonLoopType is used instead.
     */
    private final boolean loop; 
    private final LoopType nonLoopType;

    public GunStateAnimationController(GunItem animatable, 
        String controllerName, 
        String stateName, 
        Predicate<ConditionContext> shouldAnimate, 
        boolean loop,
        LoopType nonLoopType) 
    {
        // Each controller gets its own StateHandler, so currentPlayState is never shared; the
        // handler reaches its controller through state.controller().
        super(controllerName, new StateHandler());
        this.loop = loop;
        // A null loop type falls back to holding the last frame.
        this.nonLoopType = nonLoopType != null ? nonLoopType : LoopType.HOLD_ON_LAST_FRAME;
        this.animation = RawAnimation.begin().then(stateName, loop ? LoopType.LOOP : this.nonLoopType);
        this.animations.put(stateName, animation);
        this.animationName = stateName;
        this.shouldAnimate = shouldAnimate;
        // Runs after the super call, so it captures whatever transitionTicks value the base class
        // holds at that point.
        this.defaultTransitionTicks = this.transitionTicks;
    }

    public GunStateAnimationController(GunItem animatable, 
        String controllerName, 
        String stateName, 
        Predicate<ConditionContext> shouldAnimate, 
        boolean loop) 
    {
        this(animatable, controllerName, stateName, shouldAnimate, loop, LoopType.HOLD_ON_LAST_FRAME);
    }

    public GunStateAnimationController(GunItem animatable, 
        String controllerName, 
        String stateName, 
        Predicate<ConditionContext> shouldAnimate) 
    {
        this(animatable, controllerName, stateName, shouldAnimate, false);
    }

    @SuppressWarnings("null")
    RawAnimation getAnimation(
        String animationName
        ) {
        // Builds a single-stage animation on first use and returns the cached instance afterwards,
        // so the same name always yields the same object. The loop mode comes from the controller,
        // not from the name.
        return animations.computeIfAbsent(animationName, n -> RawAnimation.begin().then(animationName, loop ? LoopType.LOOP : nonLoopType));
    }
        
    public void scheduleReset(
        LivingEntity player,
        GunClientState state, 
        ItemStack itemStack, 
        String animationName
        ) 
    {
        // A null name means the default animation; the chosen name is then passed through the
        // gun's dual-wield name resolution.
        String requestedAnimationName = animationName != null ? 
            animationName : this.animationName;
        String resolvedAnimationName = resolveDualWieldAnimationName(player, state, itemStack, requestedAnimationName);
        Action lastAction = pendingActions.peekLast();
        // Only the tail of the queue is compared: queuing A, B, A keeps all three requests, while
        // A followed by A keeps one.
        if(lastAction instanceof ResetAction lastReset && Objects.equals(lastReset.animationName, resolvedAnimationName)) {
            if(DEBUG_STARTUP_JERK) {
                UUID stackId = GunItem.getItemStackId(itemStack);
                UUID mainStackId = player instanceof Player ? GunItem.getItemStackId(((Player)player).getMainHandItem()) : null;
                boolean isMainHand = stackId != null && Objects.equals(stackId, mainStackId);
                LOGGER.info("[startupdbg] scheduleReset dedup controller={} requested={} stateId={} fireState={} stackId={} mainStackId={} isMainHand={} queueSize={}",
                    getName(), resolvedAnimationName, state != null ? state.getId() : null, state != null ? state.getFireState() : null,
                    stackId, mainStackId, isMainHand, pendingActions.size());
            }
            return;
        }
        if(DEBUG_DUAL_WIELD && player instanceof Player dualPlayer && itemStack != null && !itemStack.isEmpty()) {
            GunItem.OperableGunContext context = GunItem.resolveContextForStack(dualPlayer, itemStack);
            UUID stackId = GunItem.getItemStackId(itemStack);
            UUID mainId = GunItem.getItemStackId(dualPlayer.getMainHandItem());
            UUID offhandId = GunItem.getItemStackId(dualPlayer.getOffhandItem());
            LOGGER.info("[dual-debug] scheduleReset controller={} requested={} resolved={} fireState={} stackId={} mainId={} offhandId={} context={} hasDualPair={} pendingQueue={}",
                getName(), requestedAnimationName, resolvedAnimationName, state != null ? state.getFireState() : null,
                stackId, mainId, offhandId, describeContext(context), GunItem.hasGunsInMainAndAltSlots(dualPlayer), pendingActions.size());
        }
        if(DEBUG_STARTUP_JERK) {
            UUID stackId = GunItem.getItemStackId(itemStack);
            UUID mainStackId = player instanceof Player ? GunItem.getItemStackId(((Player)player).getMainHandItem()) : null;
            boolean isMainHand = stackId != null && Objects.equals(stackId, mainStackId);
            LOGGER.info("[startupdbg] scheduleReset controller={} requested={} stateId={} fireState={} stackId={} mainStackId={} isMainHand={} queueBefore={}",
                getName(), resolvedAnimationName, state != null ? state.getId() : null, state != null ? state.getFireState() : null,
                stackId, mainStackId, isMainHand, pendingActions.size());
        }
        pendingActions.addLast(new ResetAction(resolvedAnimationName));
    }

    /**
     * Behaves like the name-based overload, but the queued reset also carries a transition point
     * and a length in ticks. A duplicate must match the name, ticks and point, and this overload
     * logs nothing.
     */
    public void scheduleReset(
        LivingEntity player,
        GunClientState state,
        ItemStack itemStack,
        String animationName,
        @Nullable AnimationPoint transitionPoint,
        @Nullable Integer transitionTicks
        ) {
        String requestedAnimationName = animationName != null ? animationName : this.animationName;
        String resolvedAnimationName = resolveDualWieldAnimationName(player, state, itemStack, requestedAnimationName);
        Action lastAction = pendingActions.peekLast();
        if(lastAction instanceof ResetAction lastReset
           && Objects.equals(lastReset.animationName, resolvedAnimationName)
           && Objects.equals(lastReset.transitionTicks, transitionTicks)
           && Objects.equals(lastReset.transitionPoint, transitionPoint)) {
            return;
        }
        pendingActions.addLast(new ResetAction(resolvedAnimationName, transitionPoint, transitionTicks));
    }

    public void scheduleReset(
        LivingEntity player,
        GunClientState state,
        ItemStack itemStack,
        RawAnimation rawAnimation,
        @Nullable Double startOffsetSeconds
        ) {
        // Null or stage-less animations are ignored. The raw animation is used exactly as given,
        // without dual-wield name resolution or the name cache, and duplicates are judged by the
        // animation and the offset.
        if(rawAnimation == null || rawAnimation.getStageCount() == 0) {
            return;
        }
        Action lastAction = pendingActions.peekLast();
        if(lastAction instanceof ResetAction lastReset
           && Objects.equals(lastReset.rawAnimation, rawAnimation)
           && Objects.equals(lastReset.startOffsetSeconds, startOffsetSeconds)) {
            return;
        }
        if(DEBUG_STARTUP_JERK) {
            LOGGER.info("[startupdbg] scheduleResetRaw controller={} requested={} fireState={} queueBefore={} startOffset={}",
                getName(), rawAnimation, state != null ? state.getFireState() : null, pendingActions.size(), startOffsetSeconds);
        }
        pendingActions.addLast(new ResetAction(rawAnimation, startOffsetSeconds));
    }

    /**
     * Applies the reset immediately instead of waiting for the next first-person frame. The queue
     * is discarded first so older requests cannot override this one afterwards, and playback is
     * forced to CONTINUE.
     */
    public void resetNow(
        LivingEntity player,
        GunClientState state,
        ItemStack itemStack,
        String animationName
        ) {
        String requestedAnimationName = animationName != null ? animationName : this.animationName;
        String resolvedAnimationName = resolveDualWieldAnimationName(player, state, itemStack, requestedAnimationName);
        pendingActions.clear();
        applyReset(resolvedAnimationName, true);
    }

    public void clearNow() {
        // Drops queued resets, forgets the handler's last decision and resets the GeckoLib
        // controller, without setting any new animation.
        pendingActions.clear();
        ((StateHandler)stateHandler).currentPlayState = null;
        reset();
    }

    public void scheduleReset(
        LivingEntity player,
        GunClientState state, 
        ItemStack itemStack) 
    {
        // Queues a reset to this controller's default animation.
        scheduleReset(player, state, itemStack, animationName);
    }

    /**
     * The synchronous counterpart of ResetAction.execute for name-based requests. It never queues
     * an offset or a blend, and with continuePlayback it sets playState directly so the animation
     * runs before the handler's next decision.
     */
    private void applyReset(String resolvedAnimationName, boolean continuePlayback) {
        @SuppressWarnings("null")
        RawAnimation newAnimation = getAnimation(resolvedAnimationName);
        RawAnimation currentRawAnim = getCurrentRawAnimation();
        boolean isSameAnimation = newAnimation.equals(currentRawAnim);
        boolean skip = isSameAnimation && loop;
        if(skip) {
            return;
        }
        ((StateHandler)stateHandler).currentPlayState = null;
        clearPendingStartOffset();
        clearExternalTransitionBlend();
        transitionTicks = defaultTransitionTicks;
        reset();
        setAnimation(newAnimation);
        if(continuePlayback) {
            playState = PlayState.CONTINUE;
        }
    }

    private void queuePendingStartOffset(@Nullable RawAnimation rawAnimation, @Nullable Double startOffsetSeconds) {
        // Offsets of 0.0001 seconds or less count as none: for example, 0.00005 clears any pending
        // offset, while 0.5 is stored.
        if(rawAnimation == null || startOffsetSeconds == null || startOffsetSeconds <= 0.0001) {
            clearPendingStartOffset();
            return;
        }
        pendingStartOffsetAnimation = rawAnimation;
        pendingStartOffsetSeconds = startOffsetSeconds;
    }

    private void clearPendingStartOffset() {
        pendingStartOffsetAnimation = null;
        pendingStartOffsetSeconds = null;
    }

    private void queueExternalTransitionBlend(@Nullable AnimationPoint transitionPoint, @Nullable Integer transitionTicks) {
        // A missing point, or zero or negative ticks, means there is no external blend, and any
        // earlier one is cleared.
        if(transitionPoint == null || transitionTicks == null || transitionTicks <= 0) {
            clearExternalTransitionBlend();
            return;
        }
        externalTransitionPoint = transitionPoint;
        externalTransitionTicks = transitionTicks;
    }

    private void clearExternalTransitionBlend() {
        externalTransitionPoint = null;
        externalTransitionTicks = null;
    }

    /**
     * Moves a freshly started animation to its requested start offset once its timeline is available.
     */
    private boolean applyPendingStartOffset() {
        // Waits while the controller has no timeline, has not started or is transitioning. If
        // another animation is current, the offset stays pending until a reset clears it or that
        // animation becomes current. Returns true only when it moved the animation, telling the
        // caller to rebuild the state.
        if(pendingStartOffsetAnimation == null || pendingStartOffsetSeconds == null
                || currentRawAnimation == null || !currentRawAnimation.equals(pendingStartOffsetAnimation)
                || animationPoint == null || timeline == null || timelineTime < 0 || isTransitioning()) {
            return false;
        }
        setAnimationTime(pendingStartOffsetSeconds);
        // Recomputes the point at the new timelineTime so that the emitted state reflects the
        // offset in this same frame.
        animationPoint = timeline.createAnimationPoint(timelineTime, animationPoint, easingOverride);
        clearPendingStartOffset();
        return true;
    }

    /**
     * Blends from an externally supplied transition point, sampling the target with the legacy transition query.
     */
    private @Nullable ControllerState applyExternalTransitionBlend(@Nullable ControllerState state) {
        AnimationPoint transitionPoint = externalTransitionPoint;
        Integer transitionTicks = externalTransitionTicks;
        if(state == null || transitionPoint == null || transitionTicks == null || transitionTicks <= 0 || animationPoint == null) {
            return state;
        }
        // Converts ticks at 20 per second. For example, 5 ticks is 0.25 s; at animTime 0.1 s,
        // transitionTimeTicks is 2, and it stays capped at 5 once the animation passes 0.25 s.
        double transitionDurationSeconds = transitionTicks / 20.0;
        double transitionTimeTicks = Math.min(animationPoint.animTime(), transitionDurationSeconds) * 20.0;
        // The query values are copied so the base state's map is left unchanged; only the copy
        // gets the legacy sampling query set to 1.
        Reference2DoubleOpenHashMap<Variable> queryValues = new Reference2DoubleOpenHashMap<>(state.queryValues());
        queryValues.put(BlendingAnimationController.getLegacyTransitionTargetSamplingQuery(), 1.0D);
        // Once the blend duration, less a tolerance of 0.0001 s, has elapsed or the animation has
        // finished, the blend is cleared for later frames. This frame still returns the blended
        // state.
        if(animationPoint.animTime() + 0.0001D >= transitionDurationSeconds || hasAnimationFinished()) {
            clearExternalTransitionBlend();
        }
        return new ControllerState(
            animationPoint,
            transitionPoint,
            transitionTimeTicks,
            Math.max(1, transitionTicks),
            this.additiveAnimations,
            easingOverride,
            state.renderState(),
            queryValues);
    }

    /**
     * Once a non-looping animation has reached its end while transitioning, holds it just before its end
     * and drops the transition.
     */
    private @Nullable ControllerState suppressCompletedOneShotExitTransition(@Nullable ControllerState state) {
        // Acts only while a transition is in progress and a started timeline and animation point
        // exist.
        if(state == null || timeline == null || timelineTime < 0 || animationPoint == null || !isTransitioning()) {
            return state;
        }
        double lastAnimationEndTime = timeline.lastAnimationEndTime();
        // Looping animations, and animations that have not yet reached the timeline end, are left
        // alone. For example, with an end of 0.8 s, a timelineTime of 0.85 s triggers the hold and
        // 0.7 s does not.
        if(lastAnimationEndTime <= 0 || timelineTime < lastAnimationEndTime || animationPoint.animation() == null
                || animationPoint.animation().loopType() == LoopType.LOOP) {
            return state;
        }
        // The point is placed 0.0001 s before the end to hold it just inside the animation. The
        // returned state has no transition source, a transition time of -1 and a length of 0.
        animationPoint = timeline.createAnimationPoint(lastAnimationEndTime - 0.0001D, animationPoint, easingOverride);
        return new ControllerState(
            animationPoint,
            null,
            -1,
            0,
            state.additive(),
            state.easingOverride(),
            state.renderState(),
            state.queryValues());
    }

    /**
     * Returns the base name unchanged unless the stack is a non-empty gun; in that case the gun
     * picks the name from the entity, state and stack it is given.
     */
    private String resolveDualWieldAnimationName(
        LivingEntity playerEntity,
        GunClientState state,
        ItemStack itemStack,
        String baseAnimationName
    ) {
        if(baseAnimationName == null) {
            return baseAnimationName;
        }
        if(itemStack == null || itemStack.isEmpty()) {
            return baseAnimationName;
        }
        if(itemStack.getItem() instanceof GunItem gunItem) {
            return gunItem.resolveAvailableAnimationName(playerEntity, state, itemStack, baseAnimationName);
        }
        return baseAnimationName;
    }

    /**
     * Labels a context as "main", "offhand" or "null" for debug logs.
     */
    private static String describeContext(GunItem.OperableGunContext context) {
        if (context == null) {
            return "null";
        }
        return context.offhand() ? "offhand" : "main";
    }

    /**
     * In this class it always returns false, so a running animation is kept only while
     * shouldAnimate holds; because it is protected, a subclass can override it.
     */
    protected boolean shouldContinueAnimation(GunClientState  gunClientState) {
        return false;
    }

    /**
     * The base state is adjusted in a fixed order: the finished one-shot hold, then the start
     * offset, then the external blend. Only after that are non-first-person renders and stopped
     * controllers turned into null, so a pending offset or blend can be used up on frames that
     * emit nothing.
     */
    @Override
    public @Nullable ControllerState extractControllerState(GunItem animatable, GeoRenderState renderState, AnimatableManager<GunItem> manager, MolangQueries.Actor<GunItem> actor, GeoModel<GunItem> geoModel){
        // Read before the super call so the trace can report the age change against the value held
        // before this call.
        double previousAnimatableAge = lastAnimatableAge;
        ControllerState state = super.extractControllerState(animatable, renderState, manager, actor, geoModel);
        state = suppressCompletedOneShotExitTransition(state);
        // When the offset was applied, the state is rebuilt from the controller's updated fields,
        // keeping only the original query values.
        if(state != null && applyPendingStartOffset()) {
            state = new ControllerState(
                animationPoint,
                transitionFromPoint,
                timeline != null ? timeline.getTransitionTime(timelineTime) : 0,
                timeline != null ? timeline.getTransitionLength() : 0,
                additiveAnimations,
                easingOverride,
                renderState,
                state.queryValues());
        }
        state = applyExternalTransitionBlend(state);
        ItemDisplayContext perspective = renderState.getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        if (perspective != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND && perspective != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            return null;
        }
        // Returning null for STOP means a stopped controller contributes no bone data this frame,
        // even when GeckoLib produced a state for it.
        if (this.playState == PlayState.STOP && state != null) {
            if (DEBUG_ANIM_STATE) {
                String animBones = "none";
                if(state.animationPoint() != null) {
                    BoneAnimation[] boneAnims = state.animationPoint().animation().boneAnimations();
                    StringBuilder sb = new StringBuilder();
                    for (BoneAnimation ba : boneAnims) {
                        if (sb.length() > 0) sb.append(",");
                        sb.append(ba.boneName());
                    }
                    animBones = sb.toString();
                }
                LOGGER.debug("[animstate] SUPPRESSED stopped controller '{}' from emitting bone data. Affected bones: [{}], rawAnim={}, timelineTime={}",
                             this.getName(), animBones, getAnimationStageName(getCurrentRawAnimation()), timelineTime);
            }
            return null;
        }
        if (DEBUG_ANIM_STATE) {
            // Logs only on a change of play state, so a steady state produces one line rather than
            // one per frame.
            boolean playStateChanged = lastLoggedPlayState != this.playState;
            if (playStateChanged) {
                String animBones = "none";
                if(state != null && state.animationPoint() != null) {
                    AnimationPoint ap = state.animationPoint();
                    BoneAnimation[] boneAnims = ap.animation().boneAnimations();
                    StringBuilder sb = new StringBuilder();
                    for (BoneAnimation ba : boneAnims) {
                        if (sb.length() > 0) sb.append(",");
                        sb.append(ba.boneName());
                    }
                    animBones = sb.toString();
                }
                LOGGER.info("[animstate] controller={} playState={} emitsState={} additive={} animBones=[{}] rawAnim={} isAnimatingBones={} timelineTime={}",
                    this.getName(), this.playState, state != null, additiveAnimations, animBones,
                    getAnimationStageName(getCurrentRawAnimation()),
                    isAnimatingBones(), timelineTime);
            }
            lastLoggedPlayState = this.playState;
        }
        if (TRACE_ANIM_STATE && state != null) {
            ItemStack itemStack = renderState.getGeckolibData(PointBlankDataTickets.ITEMSTACK);
            if(itemStack != null && itemStack.getItem() instanceof GunItem gunItem) {
                String gunName = gunItem.getItemName();
                boolean filterMatches = TRACE_GUN_FILTER.isEmpty()
                    || gunName.toLowerCase().contains(TRACE_GUN_FILTER);
                if(filterMatches) {
                    boolean playStateChanged = lastTracePlayState != this.playState;
                    // Logs on a play-state change, and otherwise on every twelfth call. Because of
                    // short-circuit evaluation, the shared counter advances only on calls where
                    // the play state is unchanged.
                    boolean shouldLog = playStateChanged || (++traceControllerStateCounter % 12 == 0);
                    if(shouldLog) {
                        Set<Variable> usedVariables = getUsedVariables();
                        boolean usesAnimTime = usedVariables.stream()
                            .anyMatch(v -> "query.anim_time".equals(v.name()));
                        // query.anim_time is read only when the animation uses it; otherwise the
                        // log shows NaN.
                        double queryAnimTime = usesAnimTime
                            ? state.getQueryValue(MathParser.getVariableFor("query.anim_time"))
                            : Double.NaN;
                        LOGGER.info("[anim-molang] gun={} controller={} playState={} rawAnim={} timelineTime={} currentAnimTime={} queryAnimTime={} usesAnimTime={} usedVarCount={} transitioning={} finished={} perspective={} animAge={} ageDelta={}",
                            gunName,
                            this.getName(),
                            this.playState,
                            getAnimationStageName(getCurrentRawAnimation()),
                            this.timelineTime,
                            getCurrentAnimationTime(),
                            queryAnimTime,
                            usesAnimTime,
                            usedVariables.size(),
                            isTransitioning(),
                            hasAnimationFinished(),
                            perspective,
                            renderState.getAnimatableAge(),
                            renderState.getAnimatableAge() - previousAnimatableAge);
                    }
                    lastTracePlayState = this.playState;
                }
            }
        }
        return state;
    }

    /**
     * Returns the first stage's animation name, or the string "null" for a missing or empty
     * animation; it serves as a log label and as the name key of raw-animation resets.
     */
    private static String getAnimationStageName(RawAnimation animation) {
        if (animation == null || animation.getStageCount() == 0) return "null";
        return animation.getAnimationStages().get(0).animationName();
    }
}
