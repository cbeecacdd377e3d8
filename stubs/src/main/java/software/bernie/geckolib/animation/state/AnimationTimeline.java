// Stand-in for GeckoLib 5's timeline of a controller: the animations of its RawAnimation's stages, one after another.
package software.bernie.geckolib.animation.state;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animation.object.EasingType;
import software.bernie.geckolib.animation.object.LoopType;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.cache.animation.keyframeevent.KeyFrameData;

public class AnimationTimeline {
    private final List<Animation> animations;

    /** Each animation carries the loop type of its stage. */
    public AnimationTimeline(List<Animation> animations) {
        this.animations = List.copyOf(animations);
    }

    /** When the last animation's first run ends, in seconds. */
    public double lastAnimationEndTime() {
        return animations.stream().mapToDouble(Animation::length).sum();
    }

    /**
     * The point at that timeline time; past its end the last animation loops or holds its last
     * frame as its loop type says. Null for a timeline without animations.
     */
    public @Nullable AnimationPoint createAnimationPoint(double time, @Nullable AnimationPoint previous, @Nullable EasingType easingOverride) {
        double start = 0;
        for (int i = 0; i < animations.size(); i++) {
            Animation animation = animations.get(i);
            if (time < start + animation.length() || i == animations.size() - 1) {
                double animTime = time - start;
                animTime = animation.loopType() == LoopType.LOOP && animation.length() > 0
                        ? animTime % animation.length() : Math.min(animTime, animation.length());
                return new AnimationPoint(animation, animTime, easingOverride);
            }
            start += animation.length();
        }
        return null;
    }

    /** No transitions run here: always -1. */
    public double getTransitionTime(double timelineTime) {
        return -1;
    }

    public int getTransitionLength() {
        return 0;
    }

    /** The markers, in time order, that fall after the start time (from time 0 on, at it too) and up to the end time. */
    public <M extends KeyFrameData> List<M> getKeyframesForAnimation(double startTime, double endTime, M[] markers) {
        List<M> due = new ArrayList<>();
        for (M marker : markers) {
            if (marker.getTime() > endTime) {
                break;
            }
            if (marker.getTime() > startTime || startTime == 0) {
                due.add(marker);
            }
        }
        return due;
    }
}
