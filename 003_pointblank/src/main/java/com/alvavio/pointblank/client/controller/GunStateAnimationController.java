/*
 * Drives one GeckoLib animation controller for a gun item from client-side gun state. Callers
 * queue reset requests through the scheduleReset overloads, and StateHandler.handle runs them on
 * the next animation test for one of its two accepted perspectives. handle then finds the gun
 * context behind the rendered stack and picks CONTINUE or STOP, using the shouldAnimate predicate
 * and the shouldContinueAnimation hook. extractControllerState adjusts the base state in a fixed
 * order: it clamps a finished one-shot exit transition, applies a pending start offset, then
 * overlays an external transition blend. It returns null for other perspectives and for a stopped
 * controller. resetNow and clearNow skip the queue and act at once.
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

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_811;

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
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.loading.math.MathParser;
import software.bernie.geckolib.loading.math.MolangQueries;
import software.bernie.geckolib.loading.math.value.Variable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;

/**
 * Shares the per-reset start offset and blend fields between the queued ResetAction, which sets
 * them, and extractControllerState, which uses and clears them. A reset therefore takes full
 * effect only after one handle pass and one extraction.
 */
public class GunStateAnimationController extends AnimationController<GunItem> implements GunStateListener {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Each debug switch is read once from a system property when the class loads, so changing the
     * property later has no effect on loaded controllers.
     */
    private static final boolean DEBUG_STARTUP_JERK = Boolean.getBoolean("pointblank.debug.startupjerk");
    private static final boolean DEBUG_DUAL_WIELD = Boolean.getBoolean("pointblank.debug.dualwield");
    private static final boolean DEBUG_ANIM_STATE = Boolean.getBoolean("pointblank.debug.animstate");
    private static final boolean TRACE_ANIM_STATE = Boolean.parseBoolean(
            System.getProperty("pointblank.debug.animtrace", "false"));
    /**
     * Lowercased once here and matched against the lowercased gun name. An empty filter lets every
     * gun through the trace.
     */
    private static final String TRACE_GUN_FILTER = System.getProperty("pointblank.debug.animtrace.filter", "").toLowerCase();
    /**
     * Static, so every controller instance adds to the same counter, and the every-twelfth trace
     * cadence counts calls from all controllers together.
     */
    private static int traceControllerStateCounter = 0;
    /**
     * Last play state seen by each debug path, per instance, so those logs fire only when the play
     * state changes.
     */
    private PlayState lastLoggedPlayState = null;
    private PlayState lastTracePlayState = null;
    /**
     * Created once per controller in the constructor. currentPlayState caches the last decision
     * and is set to null on every applied reset, so the next decision always logs as a transition.
     */
    private static class StateHandler implements AnimationStateHandler<GunItem> {

        private PlayState currentPlayState;

        /**
         * Each call drains the queued resets first and then decides the play state for the gun
         * context that owns the rendered stack. When no such context exists, it stops the
         * controller.
         */
        @Override
        public PlayState handle(AnimationTest<GunItem> state) {
            
            GunStateAnimationController controller = getThisController(state);

            class_811 perspective = state.getData(DataTickets.ITEM_RENDER_PERSPECTIVE);

            // Other perspectives get the cached decision without draining the queue, so queued
            // resets wait for an accepted perspective. Before any decision exists, it falls back
            // to the controller's own play state.
            if(!isFirstPersonPerspective(perspective)) {
                return currentPlayState != null ? currentPlayState : controller.getPlayState();
            }

            // Actions run first-in first-out, and all of them run before the play state is
            // decided. Each ResetAction may reset the controller and swap its animation, so the
            // decision must see the final animation.
            while(!controller.pendingActions.isEmpty()) {
                Action action = controller.pendingActions.removeFirst();
                action.execute(state);
            }

            class_1799 itemStack = state.getData(PointBlankDataTickets.ITEMSTACK);

            // Returns STOP directly instead of through setPlayState, so the cached
            // currentPlayState keeps its previous value.
            if(itemStack == null) {
                // Make sure we stop rendering bone animations if item stack is null
                return PlayState.STOP;
            }
            
            class_1657 player = ClientUtil.getClientPlayer();

            GunClientState gunClientState = null;
            // True only when a player exists and the stack's item is a GunItem.
            if(!(player == null || !(itemStack.method_7909() instanceof GunItem))) {
                // The resolved context can carry a different stack than the one rendered. The
                // client state is then keyed by that context's stack, slot index and offhand flag.
                GunItem.OperableGunContext renderedContext = resolveContextForRenderedStack(player, perspective, itemStack);
                if (renderedContext != null) {
                    class_1799 contextStack = renderedContext.itemStack();
                    gunClientState = GunClientState.getState(player, contextStack, renderedContext.slotIndex(), renderedContext.offhand());
                    // The predicate sees the display context computed for the context's hand, not
                    // the raw perspective, so an offhand gun is judged by its own hand's view.
                    var effectivePerspective = GunItem.getFirstPersonDisplayContext(player, renderedContext.hand());
                    boolean shouldAnimate = false;
                    if(gunClientState != null && (shouldAnimate = controller.shouldAnimate.test(new ConditionContext(player, contextStack, gunClientState, effectivePerspective)))) {
                        return setPlayState(PlayState.CONTINUE, controller, gunClientState, itemStack);
                    } else if(gunClientState != null && controller.getPlayState() == PlayState.CONTINUE && controller.shouldContinueAnimation(gunClientState)) {
                        // If animation is already playing, continue - this gives animation objects freedom
                        // to play until their own end conditions
                        return setPlayState(PlayState.CONTINUE, controller, gunClientState, itemStack);
                    }
                }
            }

            // Reached for a missing player, a non-gun item, an unresolved context, a missing
            // client state, or a failed predicate with no continuation.
            return setPlayState(PlayState.STOP, controller, gunClientState, itemStack);
        }

        /**
         * First asks the hand-swap coordinator which context is visible for this stack. Only when
         * it has none does it fall back to matching the perspective against each hand.
         */
        private GunItem.OperableGunContext resolveContextForRenderedStack(class_1657 player, class_811 perspective,
                                                                  class_1799 renderedStack) {
            if (player == null || renderedStack == null || renderedStack.method_7960()) {
                return null;
            }
            var visibleContext = GunHandSwapCoordinator.getInstance().getVisibleContext(player, renderedStack, perspective);
            if (visibleContext != null) {
                return visibleContext;
            }
            var perspectiveContext = resolveContextForPerspective(player, perspective);
            if (perspectiveContext != null) {
                return perspectiveContext;
            }
            if (DEBUG_DUAL_WIELD && perspectiveContext != null) {
                LOGGER.info("[dual-debug] resolveContextForRenderedStack perspective-miss perspective={} renderedId={} perspectiveId={} perspectiveContext={}",
                        perspective,
                        GunItem.getItemStackId(renderedStack),
                        GunItem.getItemStackId(perspectiveContext.itemStack()),
                        describeContext(perspectiveContext));
            }
            if (DEBUG_DUAL_WIELD) {
                LOGGER.info("[dual-debug] resolveContextForRenderedStack unresolved perspective={} renderedId={} mainId={} offhandId={}",
                        perspective,
                        GunItem.getItemStackId(renderedStack),
                        GunItem.getItemStackId(player.method_6047()),
                        GunItem.getItemStackId(player.method_6079()));
            }
            return perspectiveContext;
        }

        /**
         * Compares the perspective with the display context computed for each hand. The main hand
         * is checked first, so if both hands map to the same value, the main-hand context wins. A
         * match to neither hand yields null.
         */
        private GunItem.OperableGunContext resolveContextForPerspective(class_1657 player, class_811 perspective) {
            if (player == null) {
                return null;
            }

            class_811 mainPerspective = GunItem.getFirstPersonDisplayContext(player, class_1268.field_5808);
            if (perspective == mainPerspective) {
                return GunItem.resolveMainHandGunContext(player);
            }

            class_811 offhandPerspective = GunItem.getFirstPersonDisplayContext(player, class_1268.field_5810);
            if (perspective == offhandPerspective) {
                return GunItem.resolveOffhandGunContext(player);
            }

            return null;
        }

        /**
         * Logs only when the decision changes, but always stores the new value and returns it, so
         * handle can use the result directly.
         */
        private PlayState setPlayState(PlayState playState, GunStateAnimationController controller, GunClientState gunClientState,
                class_1799 itemStack) {
            if(currentPlayState != playState) {
                LOGGER.debug("Controller: {}, transition: {} -> {}, gunState: {}, currentAnim: {}, animState: {}",
                        controller.getName(), 
                        currentPlayState, 
                        playState,
                        gunClientState == null ? "null" : gunClientState.getFireState(), 
                        controller.getCurrentRawAnimation() != null ? controller.getCurrentRawAnimation().toString() : "null",
                        controller.getPlayState());

                if (TRACE_ANIM_STATE && itemStack != null && itemStack.method_7909() instanceof GunItem gunItem) {
                    String currentAnimation = getAnimationStageName(controller.getCurrentRawAnimation());
                    // A STOP decision is logged as stopped. Otherwise it is logged as
                    // transitioning or running, depending on the base controller's transition
                    // state.
                    String phase = playState == PlayState.STOP
                            ? "stopped"
                            : controller.isTransitioning() ? "transitioning" : "running";
                    LOGGER.info("[anim-trace] gun={} controller={} transition={} -> {} phase={} currentAnim={} fireState={} geckoPlayState={} timelineTime={} hasFinished={}",
                            gunItem.getItemName(),
                            controller.getName(),
                            currentPlayState,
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
            return currentPlayState;
        }

        /**
         * The cast holds because the constructor is the only place a StateHandler is made, and it
         * hands that handler to this controller.
         */
        private GunStateAnimationController getThisController(AnimationTest<GunItem> state) {
            return (GunStateAnimationController) state.controller();
        }
        
        /**
         * Only these two perspective constants count. Every other value takes the cached-state
         * path in handle and returns null from extractControllerState.
         */
        private boolean isFirstPersonPerspective(class_811 perspective) {
            return perspective == class_811.field_4322 
                || perspective == class_811.field_4321;
        }
    }
    /**
     * Deferred resets. The scheduleReset overloads add to the tail and look only at the tail for
     * duplicates. handle drains the queue, and resetNow and clearNow empty it.
     */
    private Deque<Action> pendingActions = new ArrayDeque<>();

    private interface Action {
        void execute(AnimationTest<GunItem> state);
    }

    /**
     * Inner (non-static) class, so execute can reach the owning controller's loop flag, handler,
     * transition ticks and pending-adjustment fields.
     */
    private class ResetAction implements Action {

        private final RawAnimation rawAnimation;
        private final String animationName;
        /**
         * A null offset, point or tick count means no start offset or external blend for this
         * reset.
         */
        private final Double startOffsetSeconds;
        private final AnimationPoint transitionPoint;
        private final Integer transitionTicks;

        /**
         * Resolves the RawAnimation when the reset is queued, so the animations cache holds the
         * entry before the reset runs.
         */
        ResetAction(String animationName) {
            this(getAnimation(animationName), animationName, null, null, null);
        }

        /**
         * Takes its name from the first stage. A name-based scheduleReset whose resolved name
         * equals that first stage name is therefore dropped as a duplicate of this action.
         */
        ResetAction(RawAnimation rawAnimation, Double startOffsetSeconds) {
            this(rawAnimation, getAnimationStageName(rawAnimation), startOffsetSeconds, null, null);
        }

        ResetAction(String animationName, AnimationPoint transitionPoint, Integer transitionTicks) {
            this(getAnimation(animationName), animationName, null, transitionPoint, transitionTicks);
        }

        private ResetAction(RawAnimation rawAnimation, String animationName, Double startOffsetSeconds,
                AnimationPoint transitionPoint, Integer transitionTicks) {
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
            // Only a looping controller skips a request for the animation already playing. A
            // non-looping controller asked again for its current animation restarts it from the
            // start.
            boolean isSameAnimation = rawAnimation.equals(currentRawAnim);
            boolean skip = isSameAnimation && loop;
            if (DEBUG_STARTUP_JERK) {
                LOGGER.info("[startupdbg] executeReset controller={} requested={} current={} same={} loop={} playState={} action={}",
                        GunStateAnimationController.this.getName(),
                        getAnimationStageName(rawAnimation),
                        getAnimationStageName(currentRawAnim),
                        isSameAnimation,
                        loop,
                        controller.getPlayState(),
                        skip ? "skip" : "apply");
            }

            if(skip) {
                return;
            }

            ((StateHandler) stateHandler).currentPlayState = null;
            // Together with clearing the handler's cached state just above, this drops any offset
            // or blend left from an earlier reset, so only this reset's values apply.
            clearPendingStartOffset();
            clearExternalTransitionBlend();
            // Restores the tick count captured at construction before resetting the base
            // controller.
            GunStateAnimationController.this.transitionTicks = defaultTransitionTicks;

            // Order matters: reset, then set the animation, then queue the adjustments. The offset
            // is stored with this RawAnimation and only applies once the current animation equals
            // it.
            controller.reset();
            controller.setAnimation(rawAnimation);
            queuePendingStartOffset(rawAnimation, startOffsetSeconds);
            queueExternalTransitionBlend(transitionPoint, transitionTicks);
        }
    }
    
    /**
     * Default animation name, used when a scheduleReset or resetNow call passes a null name.
     */
    private String animationName;
    /**
     * Fixed for the controller's lifetime. Every animation built by getAnimation loops when this
     * is true, and otherwise uses nonLoopType.
     */
    private final boolean loop;
    private final LoopType nonLoopType;

    /**
     * Per-name cache, seeded with the constructor's animation. It keeps equality checks between
     * requested and current animations stable for repeated names.
     */
    private Map<String, RawAnimation> animations = new HashMap<>();
    private final RawAnimation animation;
    private Predicate<ConditionContext> shouldAnimate;
    private final int defaultTransitionTicks;
    /**
     * Consumed in extractControllerState. The start offset clears once it is applied, and the
     * blend clears once its duration has passed or the animation has finished.
     */
    private @Nullable RawAnimation pendingStartOffsetAnimation;
    private @Nullable Double pendingStartOffsetSeconds;
    private @Nullable AnimationPoint externalTransitionPoint;
    private @Nullable Integer externalTransitionTicks;

    /**
     * A null nonLoopType falls back to HOLD_ON_LAST_FRAME, and the default animation is built with
     * the same loop rule as getAnimation.
     */
    public GunStateAnimationController(GunItem animatable, String controllerName, String animationName,
                                       Predicate<ConditionContext> shouldAnimate, boolean loop, LoopType nonLoopType) {
        super(controllerName, new StateHandler());
        this.loop = loop;
        this.nonLoopType = nonLoopType != null ? nonLoopType : LoopType.HOLD_ON_LAST_FRAME;
        this.animation = RawAnimation.begin().then(animationName, loop ? LoopType.LOOP : this.nonLoopType);
        this.animations.put(animationName, this.animation);
        this.animationName = animationName;
        this.shouldAnimate = shouldAnimate;
        // Read after the base constructor runs, so it captures the base controller's starting
        // transition ticks for every later reset to restore.
        this.defaultTransitionTicks = super.transitionTicks;
    }

    public GunStateAnimationController(GunItem animatable, String controllerName, String animationName,
            Predicate<ConditionContext> shouldAnimate, boolean loop) {
        this(animatable, controllerName, animationName, shouldAnimate, loop, LoopType.HOLD_ON_LAST_FRAME);
    }

    public GunStateAnimationController(GunItem animatable, String controllerName, String animationName,
            Predicate<ConditionContext> shouldAnimate) {
        this(animatable, controllerName, animationName, shouldAnimate, false);
    }

    /**
     * Builds an animation on first request and reuses it after that. For example, on a looping
     * controller, getAnimation("reload") returns one LOOP animation named reload every time.
     */
    RawAnimation getAnimation(String animationName) {
        return animations.computeIfAbsent(animationName, n -> RawAnimation.begin().then(animationName, loop ? LoopType.LOOP : nonLoopType));
    }

    /**
     * Null names fall back to the default, and the gun may replace the name with an available
     * variant. A request is dropped only when the tail action has the same name. For example, with
     * [A] queued, A is dropped; with [A, B] queued, A is appended. A tail reset carrying a
     * transition point also counts as a match.
     */
    public void scheduleReset(class_1309 player, GunClientState state, class_1799 itemStack, String animationName) {
        String requestedAnimationName = animationName != null ? animationName : this.animationName;
        String resolvedAnimationName = resolveDualWieldAnimationName(player, state, itemStack, requestedAnimationName);
        Action lastAction = pendingActions.peekLast();
        if(lastAction instanceof ResetAction lastReset
                && Objects.equals(lastReset.animationName, resolvedAnimationName)) {
            if (DEBUG_STARTUP_JERK) {
                UUID stackId = GunItem.getItemStackId(itemStack);
                UUID mainStackId = player instanceof class_1657 p ? GunItem.getItemStackId(p.method_6047()) : null;
                boolean isMainHand = stackId != null && Objects.equals(stackId, mainStackId);
                LOGGER.info("[startupdbg] scheduleReset dedup controller={} requested={} stateId={} fireState={} stackId={} mainStackId={} isMainHand={} queueSize={}",
                        this.getName(),
                        resolvedAnimationName,
                        state != null ? state.getId() : null,
                        state != null ? state.getFireState() : null,
                        stackId,
                        mainStackId,
                        isMainHand,
                        pendingActions.size());
            }
            return;
        } else if(DEBUG_DUAL_WIELD && player instanceof class_1657 p && itemStack != null && !itemStack.method_7960()) {
            var context = GunItem.resolveContextForStack(p, itemStack);
            UUID stackId = GunItem.getItemStackId(itemStack);
            UUID mainId = GunItem.getItemStackId(p.method_6047());
            UUID offhandId = GunItem.getItemStackId(p.method_6079());
            LOGGER.info("[dual-debug] scheduleReset controller={} requested={} resolved={} fireState={} stackId={} mainId={} offhandId={} context={} hasDualPair={} pendingQueue={}",
                    this.getName(),
                    requestedAnimationName,
                    resolvedAnimationName,
                    state != null ? state.getFireState() : null,
                    stackId,
                    mainId,
                    offhandId,
                    describeContext(context),
                    GunItem.hasGunsInMainAndAltSlots(p),
                    pendingActions.size());
        }
        if(DEBUG_STARTUP_JERK) {
            UUID stackId = GunItem.getItemStackId(itemStack);
            UUID mainStackId = player instanceof class_1657 p ? GunItem.getItemStackId(p.method_6047()) : null;
            boolean isMainHand = stackId != null && Objects.equals(stackId, mainStackId);
            LOGGER.info("[startupdbg] scheduleReset controller={} requested={} stateId={} fireState={} stackId={} mainStackId={} isMainHand={} queueBefore={}",
                    this.getName(),
                    resolvedAnimationName,
                    state != null ? state.getId() : null,
                    state != null ? state.getFireState() : null,
                    stackId,
                    mainStackId,
                    isMainHand,
                    pendingActions.size());
        }
        pendingActions.addLast(new ResetAction(resolvedAnimationName));
    }

    /**
     * This overload drops a request only when name, tick count and transition point all equal the
     * tail action's. Otherwise it queues a reset that will arm an external blend.
     */
    public void scheduleReset(class_1309 player, GunClientState state, class_1799 itemStack, String animationName,
            @Nullable AnimationPoint transitionPoint, @Nullable Integer transitionTicks) {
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

    /**
     * Null or stage-less animations are ignored. Duplicates are judged by animation equality plus
     * an equal start offset, with a null offset matching only null.
     */
    public void scheduleReset(class_1309 player, GunClientState state, class_1799 itemStack, RawAnimation rawAnimation, @Nullable Double startOffsetSeconds) {
        if(rawAnimation == null || rawAnimation.getStageCount() == 0) {
            return;
        }

        Action lastAction = pendingActions.peekLast();
        if(lastAction instanceof ResetAction lastReset
                && Objects.equals(lastReset.rawAnimation, rawAnimation)
                && Objects.equals(lastReset.startOffsetSeconds, startOffsetSeconds)) {
            return;
        }

        if (DEBUG_STARTUP_JERK) {
            LOGGER.info("[startupdbg] scheduleResetRaw controller={} requested={} fireState={} queueBefore={} startOffset={}",
                    this.getName(),
                    rawAnimation,
                    state != null ? state.getFireState() : null,
                    pendingActions.size(),
                    startOffsetSeconds);
        }
        pendingActions.addLast(new ResetAction(rawAnimation, startOffsetSeconds));
    }

    /**
     * Empties the queue so no older reset overrides this one. It applies the reset immediately and
     * forces CONTINUE even if the handler had stopped the controller.
     */
    public void resetNow(class_1309 player, GunClientState state, class_1799 itemStack, String animationName) {
        String requestedAnimationName = animationName != null ? animationName : this.animationName;
        String resolvedAnimationName = resolveDualWieldAnimationName(player, state, itemStack, requestedAnimationName);
        pendingActions.clear();
        applyReset(resolvedAnimationName, true);
    }

    /**
     * Drops queued resets and the cached decision, then resets the base controller without
     * choosing a new animation.
     */
    public void clearNow() {
        pendingActions.clear();
        ((StateHandler) stateHandler).currentPlayState = null;
        reset();
    }

    public void scheduleReset(class_1309 player, GunClientState state, class_1799 itemStack) {
        scheduleReset(player, state, itemStack, animationName);
    }

    /**
     * Same skip rule and cleanup as ResetAction.execute, but it never sets a start offset or
     * blend, and it can force CONTINUE.
     */
    private void applyReset(String resolvedAnimationName, boolean continuePlayback) {
        RawAnimation newAnimation = getAnimation(resolvedAnimationName);
        RawAnimation currentRawAnim = getCurrentRawAnimation();
        boolean isSameAnimation = newAnimation.equals(currentRawAnim);

        boolean skip = isSameAnimation && loop;

        if(skip) {
            return;
        }

        ((StateHandler) stateHandler).currentPlayState = null;
        clearPendingStartOffset();
        clearExternalTransitionBlend();
        transitionTicks = defaultTransitionTicks;
        reset();
        setAnimation(newAnimation);

        if(continuePlayback) {
            this.playState = PlayState.CONTINUE;
        }
    }

    private void queuePendingStartOffset(@Nullable RawAnimation rawAnimation, @Nullable Double startOffsetSeconds) {
        // Offsets at or below 0.0001 seconds count as none. For example, 0.0 clears any pending
        // offset instead of storing it.
        if(rawAnimation == null || startOffsetSeconds == null || startOffsetSeconds <= 0.0001) {
            clearPendingStartOffset();
            return;
        }
        this.pendingStartOffsetAnimation = rawAnimation;
        this.pendingStartOffsetSeconds = startOffsetSeconds;
    }

    private void clearPendingStartOffset() {
        this.pendingStartOffsetAnimation = null;
        this.pendingStartOffsetSeconds = null;
    }

    private void queueExternalTransitionBlend(@Nullable AnimationPoint transitionPoint, @Nullable Integer transitionTicks) {
        // A missing point or a tick count of zero or less clears any armed blend instead of arming
        // one.
        if(transitionPoint == null || transitionTicks == null || transitionTicks <= 0) {
            clearExternalTransitionBlend();
            return;
        }
        this.externalTransitionPoint = transitionPoint;
        this.externalTransitionTicks = transitionTicks;
    }

    private void clearExternalTransitionBlend() {
        this.externalTransitionPoint = null;
        this.externalTransitionTicks = null;
    }

    /**
     * Stays pending, and is retried on each extraction, until the current animation is the one the
     * offset was queued for, a timeline exists with non-negative time, and no transition is
     * running. A true result tells the caller to rebuild its state.
     */
    private boolean applyPendingStartOffset() {
        if(pendingStartOffsetAnimation == null || pendingStartOffsetSeconds == null
                || currentRawAnimation == null
                || !currentRawAnimation.equals(pendingStartOffsetAnimation)
                || animationPoint == null
                || timeline == null
                || timelineTime < 0.0
                || this.isTransitioning()) {
            return false;
        }

        setAnimationTime(pendingStartOffsetSeconds);
        // Rebuilds the animation point at the moved timeline time so the state emitted this frame
        // samples the offset position.
        this.animationPoint = timeline.createAnimationPoint(timelineTime, animationPoint, easingOverride);
        clearPendingStartOffset();
        return true;
    }

    /**
     * Blends from the stored point into the new animation over the stored tick count, converting
     * ticks at 20 per second.
     */
    private @Nullable ControllerState applyExternalTransitionBlend(@Nullable ControllerState state) {
        AnimationPoint transitionPoint = externalTransitionPoint;
        Integer transitionTicks = externalTransitionTicks;
        if(state == null || transitionPoint == null || transitionTicks == null || transitionTicks <= 0 || animationPoint == null) {
            return state;
        }

        // For example, 10 ticks give 0.5 seconds. At an animation time of 0.2 seconds, the blend
        // reports 0.2 × 20 = 4 ticks elapsed out of 10.
        double transitionDurationSeconds = transitionTicks / 20.0;
        double transitionTimeTicks = Math.min(animationPoint.animTime(), transitionDurationSeconds) * 20.0;
        // Sets the target-sampling query to 1.0 on a copy, so the base state's query map is left
        // as it was.
        Reference2DoubleOpenHashMap<Variable> queryValues = new Reference2DoubleOpenHashMap<>(state.queryValues());
        queryValues.put(BlendingAnimationController.getLegacyTransitionTargetSamplingQuery(), 1.0);

        // Clears once the animation time reaches the duration (within 0.0001 seconds) or the
        // animation has finished. The state built below still carries the blend for this last
        // frame.
        if(animationPoint.animTime() + 0.0001 >= transitionDurationSeconds || hasAnimationFinished()) {
            clearExternalTransitionBlend();
        }

        return new ControllerState(
                animationPoint,
                transitionPoint,
                transitionTimeTicks,
                Math.max(1, transitionTicks),
                additiveAnimations,
                easingOverride,
                state.renderState(),
                queryValues
        );
    }

    /**
     * When the timeline has passed the end of its last animation during a transition, and that
     * animation does not loop, it holds the final pose and drops the transition.
     */
    private @Nullable ControllerState suppressCompletedOneShotExitTransition(@Nullable ControllerState state) {
        if(state == null || timeline == null || timelineTime < 0.0 || animationPoint == null || !isTransitioning()) {
            return state;
        }

        double lastAnimationEndTime = timeline.lastAnimationEndTime();
        if(lastAnimationEndTime <= 0.0 || timelineTime < lastAnimationEndTime) {
            return state;
        }

        if(animationPoint.animation() == null || animationPoint.animation().loopType() == LoopType.LOOP) {
            return state;
        }

        // For example, with the last animation ending at 1.5 seconds and the timeline at 1.7, the
        // point is sampled at 1.4999. The new state has no transition source, time -1 and length
        // 0.
        animationPoint = timeline.createAnimationPoint(lastAnimationEndTime - 0.0001, animationPoint, easingOverride);
        return new ControllerState(animationPoint, null, -1.0, 0, state.additive(), state.easingOverride(), state.renderState(), state.queryValues());
    }

    /**
     * Returns the name unchanged for a null name, an empty stack or a non-gun item. Otherwise the
     * gun item picks the name to use.
     */
    private String resolveDualWieldAnimationName(class_1309 playerEntity, GunClientState state, class_1799 itemStack, String baseAnimationName) {
        if (baseAnimationName == null) {
            return baseAnimationName;
        }

        if (itemStack == null || itemStack.method_7960()) {
            return baseAnimationName;
        }

        if (itemStack.method_7909() instanceof GunItem gunItem) {
            return gunItem.resolveAvailableAnimationName(playerEntity, state, itemStack, baseAnimationName);
        }

        return baseAnimationName;
    }

    /**
     * Returns the first stage's name, or the text "null" for a missing or empty animation. It
     * serves log output and ResetAction names.
     */
    private static String getAnimationStageName(RawAnimation animation) {
        if(animation == null || animation.getStageCount() == 0) {
            return "null";
        }
        return animation.getAnimationStages().get(0).animationName();
    }

    private static String describeContext(GunItem.OperableGunContext context) {
        if (context == null) {
            return "null";
        }
        return context.offhand() ? "offhand" : "main";
    }

    /**
     * Hook for subclasses. Returning true keeps an already-running animation in CONTINUE after
     * shouldAnimate turns false, so it can play to its own end.
     */
    protected boolean shouldContinueAnimation(GunClientState gunClientState) {
        return false;
    }

    @Override
    public @Nullable ControllerState extractControllerState(GunItem animatable,
            GeoRenderState renderState,
            AnimatableManager<GunItem> manager,
            MolangQueries.Actor<GunItem> actor,
            GeoModel<GunItem> geoModel) {
        // Read before the base call, so the trace's ageDelta compares against the value held
        // before this extraction.
        double previousAnimatableAge = this.lastAnimatableAge;
        ControllerState state = super.extractControllerState(animatable, renderState, manager, actor, geoModel);
        // The adjustments run before the perspective and STOP checks. A pending offset or blend
        // can therefore be consumed on a frame whose result is discarded.
        state = suppressCompletedOneShotExitTransition(state);
        // After an offset moves the timeline, the transition time and length are read again from
        // the timeline at the new time.
        if(state != null && applyPendingStartOffset()) {
            state = new ControllerState(
                    animationPoint,
                    transitionFromPoint,
                    timeline != null ? timeline.getTransitionTime(timelineTime) : 0.0,
                    timeline != null ? timeline.getTransitionLength() : 0,
                    additiveAnimations,
                    easingOverride,
                    renderState,
                    state.queryValues());
        }
        state = applyExternalTransitionBlend(state);
        class_811 perspective = renderState.getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        // Only the two perspectives accepted by the handler emit state. Every other perspective
        // gets null.
        if (perspective != class_811.field_4322 
            && perspective != class_811.field_4321) {
            return null;
        }
        
        // A stopped controller emits no state, so no bone data is taken from it.
        if (playState == PlayState.STOP && state != null) {
            if (DEBUG_ANIM_STATE) {
                String animBones = "none";
                if (state.animationPoint() != null) {
                    var boneAnims = state.animationPoint().animation().boneAnimations();
                    StringBuilder sb = new StringBuilder();
                    for (var ba : boneAnims) {
                        if (sb.length() > 0) sb.append(",");
                        sb.append(ba.boneName());
                    }
                    animBones = sb.toString();
                }
                LOGGER.debug("[animstate] SUPPRESSED stopped controller '{}' from emitting bone data. Affected bones: [{}], rawAnim={}, timelineTime={}",
                        getName(), animBones, getAnimationStageName(getCurrentRawAnimation()), timelineTime);
            }
            return null;
        }

        // Logs only when the play state differs from the last logged one.
        if (DEBUG_ANIM_STATE) {
            boolean playStateChanged = lastLoggedPlayState != this.playState;
            // Log only when the play state changes
            if (playStateChanged) {
                String animBones = "none";
                if (state != null && state.animationPoint() != null) {
                    var ap = state.animationPoint();
                    var boneAnims = ap.animation().boneAnimations();
                    StringBuilder sb = new StringBuilder();
                    for (var ba : boneAnims) {
                        if (sb.length() > 0) sb.append(",");
                        sb.append(ba.boneName());
                    }
                    animBones = sb.toString();
                }
                LOGGER.info("[animstate] controller={} playState={} emitsState={} additive={} animBones=[{}] rawAnim={} isAnimatingBones={} timelineTime={}",
                        getName(), this.playState, state != null, additiveAnimations, animBones,
                        getAnimationStageName(getCurrentRawAnimation()), isAnimatingBones(), timelineTime);
            }
            this.lastLoggedPlayState = this.playState;
        }

        if (TRACE_ANIM_STATE && state != null) {
            class_1799 itemStack = renderState.getGeckolibData(PointBlankDataTickets.ITEMSTACK);
            if (itemStack != null && itemStack.method_7909() instanceof GunItem gunItem) {
                String gunName = gunItem.getItemName();
                boolean filterMatches = TRACE_GUN_FILTER.isEmpty() || gunName.toLowerCase().contains(TRACE_GUN_FILTER);
                if (filterMatches) {
                    boolean playStateChanged = lastTracePlayState != this.playState;
                    // Because of short-circuiting, the shared counter advances only on calls where
                    // the play state did not change. Of those, every twelfth one is logged.
                    boolean shouldLog = playStateChanged || (++traceControllerStateCounter % 12 == 0);
                    if (shouldLog) {
                        Set<Variable> usedVariables = getUsedVariables();
                        // The anim_time query is read from the state only when the controller's
                        // used variables include it. Otherwise NaN is logged.
                        boolean usesAnimTime = usedVariables.stream().anyMatch(v -> "query.anim_time".equals(v.name()));
                        double queryAnimTime = usesAnimTime
                                ? state.getQueryValue(MathParser.getVariableFor("query.anim_time"))
                                : Double.NaN;

                        LOGGER.info(
                                "[anim-molang] gun={} controller={} playState={} rawAnim={} timelineTime={} currentAnimTime={} queryAnimTime={} usesAnimTime={} usedVarCount={} transitioning={} finished={} perspective={} animAge={} ageDelta={}",
                                gunName,
                                getName(),
                                this.playState,
                                getAnimationStageName(getCurrentRawAnimation()),
                                timelineTime,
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

}
