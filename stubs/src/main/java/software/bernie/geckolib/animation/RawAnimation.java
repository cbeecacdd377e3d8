// Stand-in for GeckoLib 5's animation request: named animations played one after another, each with its loop type.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.animation.object.LoopType;

public final class RawAnimation {
    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation then(String animationName, LoopType loopType) {
        animationList.add(new Stage(animationName, loopType));
        return this;
    }

    public int getStageCount() {
        return animationList.size();
    }

    public List<Stage> getAnimationStages() {
        return animationList;
    }

    /** Equal when the stages are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof RawAnimation other && animationList.equals(other.animationList);
    }

    @Override
    public int hashCode() {
        return animationList.hashCode();
    }

    public record Stage(String animationName, LoopType loopType) {
    }
}
