// Stand-in for GeckoLib 5's animation controller: in each render pass it asks its state handler whether it plays, and plays the RawAnimation it was told to along a timeline of the model's animations.
package software.bernie.geckolib.animation;

import it.unimi.dsi.fastutil.objects.Reference2DoubleOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.animation.object.EasingType;
import software.bernie.geckolib.animation.object.LoopType;
import software.bernie.geckolib.animation.object.PlayState;
import software.bernie.geckolib.animation.state.AnimationPoint;
import software.bernie.geckolib.animation.state.AnimationTest;
import software.bernie.geckolib.animation.state.AnimationTimeline;
import software.bernie.geckolib.animation.state.ControllerState;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.loading.math.MolangQueries;
import software.bernie.geckolib.loading.math.value.Variable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;

public class AnimationController<T extends GeoAnimatable> {
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    /**
     * Never read in this stub; GeckoLib blends from the previous animation over this many ticks.
     */
    protected int transitionTicks;
    protected @Nullable EasingType easingOverride;
    protected boolean additiveAnimations;
    protected PlayState playState = PlayState.STOP;
    protected @Nullable RawAnimation currentRawAnimation;
    protected @Nullable AnimationTimeline timeline;
    /** Seconds since the current animation started; it advances only while the controller plays. */
    protected double timelineTime;
    protected @Nullable AnimationPoint animationPoint;
    /** Null: no transitions run here. */
    protected @Nullable AnimationPoint transitionFromPoint;
    protected double lastAnimatableAge;

    public AnimationController(String name, AnimationStateHandler<T> stateHandler) {
        this.name = name;
        this.stateHandler = stateHandler;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> test);
    }

    public String getName() {
        return name;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public @Nullable RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    public double getCurrentTimelineTime() {
        return timelineTime;
    }

    public double getCurrentAnimationTime() {
        return animationPoint != null ? animationPoint.animTime() : 0;
    }

    public boolean isTransitioning() {
        return transitionFromPoint != null;
    }

    /** True without an animation, and once a non-looping one has run to its end. */
    public boolean hasAnimationFinished() {
        return currentRawAnimation == null || timeline != null && animationPoint != null
                && animationPoint.animation().loopType() != LoopType.LOOP && timelineTime >= timeline.lastAnimationEndTime();
    }

    public boolean isAnimatingBones() {
        return animationPoint != null && animationPoint.animation().boneAnimations().length > 0;
    }

    /** The Molang variables of the current animations: none, as no Molang is parsed here. */
    public Set<Variable> getUsedVariables() {
        return Set.of();
    }

    /** Drops the current animation, so the next one set starts from its beginning. */
    public void reset() {
        currentRawAnimation = null;
        timeline = null;
        animationPoint = null;
        timelineTime = 0;
    }

    /** Plays the animation from its start, unless it is the current one already. */
    public void setAnimation(RawAnimation animation) {
        if (!Objects.equals(animation, currentRawAnimation)) {
            reset();
            currentRawAnimation = animation;
        }
    }

    /** Moves the current animation to that time, in seconds. */
    public void setAnimationTime(double seconds) {
        timelineTime = seconds;
    }

    /**
     * One render pass: asks the state handler whether the controller plays, advances a playing
     * animation by the animatable's age since the last pass (20 ticks a second), and returns the
     * point it is at; null while none of its animations is in the model.
     */
    public @Nullable ControllerState extractControllerState(T animatable, GeoRenderState renderState,
            AnimatableManager<T> manager, MolangQueries.Actor<T> actor, GeoModel<T> model) {
        double age = renderState.getAnimatableAge();
        playState = stateHandler.handle(new AnimationTest<>(animatable, renderState, this));
        if (playState == PlayState.CONTINUE && timeline != null) {
            timelineTime += (age - lastAnimatableAge) / 20;
        }
        lastAnimatableAge = age;
        if (currentRawAnimation != null && timeline == null) {
            List<Animation> animations = new ArrayList<>();
            for (RawAnimation.Stage stage : currentRawAnimation.getAnimationStages()) {
                Animation animation = model.getAnimation(animatable, stage.animationName());
                if (animation != null) {
                    animations.add(new Animation(animation.name(), animation.length(), stage.loopType(), animation.boneAnimations()));
                }
            }
            timeline = new AnimationTimeline(animations);
        }
        animationPoint = timeline != null ? timeline.createAnimationPoint(timelineTime, animationPoint, easingOverride) : null;
        if (animationPoint == null) {
            return null;
        }
        return new ControllerState(animationPoint, transitionFromPoint, timeline.getTransitionTime(timelineTime),
                timeline.getTransitionLength(), additiveAnimations, easingOverride, renderState, new Reference2DoubleOpenHashMap<>());
    }
}
