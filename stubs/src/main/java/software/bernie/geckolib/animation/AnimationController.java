// Stand-in for GeckoLib 5's animation controller: what it reports of its play; nothing plays here.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.object.PlayState;


public class AnimationController<T extends GeoAnimatable> {
    protected final String name;
    protected PlayState playState = PlayState.STOP;
    protected RawAnimation currentRawAnimation;

    public AnimationController(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    public double getCurrentTimelineTime() {
        return 0;
    }

    public boolean isTransitioning() {
        return false;
    }

    public boolean hasAnimationFinished() {
        return currentRawAnimation == null;
    }
}
