// Stand-in for GeckoLib 5's sound keyframe marker: the sound to play and the locator bone it plays at.
package software.bernie.geckolib.cache.animation.keyframeevent;

public class SoundKeyframeData extends KeyFrameData {
    private final String sound;
    private final String locatorName;

    public SoundKeyframeData(double time, String sound, String locatorName) {
        super(time);
        this.sound = sound;
        this.locatorName = locatorName;
    }

    public String getSound() {
        return sound;
    }

    public String getLocatorName() {
        return locatorName;
    }
}
