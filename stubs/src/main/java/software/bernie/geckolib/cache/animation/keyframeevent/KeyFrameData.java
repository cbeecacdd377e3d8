// Stand-in for GeckoLib 5's keyframe marker of an animation (sound, particle or custom instruction).
package software.bernie.geckolib.cache.animation.keyframeevent;

public abstract class KeyFrameData {
    private final double time;

    protected KeyFrameData(double time) {
        this.time = time;
    }

    /** When the marker fires, in ticks from the start of its animation. */
    public double getTime() {
        return time;
    }
}
