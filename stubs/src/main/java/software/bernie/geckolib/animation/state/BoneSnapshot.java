// Stand-in for GeckoLib 5's snapshot of a bone's transform in a render pass.
package software.bernie.geckolib.animation.state;

import software.bernie.geckolib.cache.model.GeoBone;

public class BoneSnapshot {
    private final GeoBone bone;
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;
    private float rotX;
    private float rotY;
    private float rotZ;
    private float translateX;
    private float translateY;
    private float translateZ;

    public BoneSnapshot(GeoBone bone) {
        this.bone = bone;
    }

    /** Nothing hides a bone here. */
    public boolean isHidden() {
        return false;
    }

    public GeoBone getBone() {
        return bone;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getTranslateZ() {
        return translateZ;
    }

    public void setRotation(float x, float y, float z) {
        rotX = x;
        rotY = y;
        rotZ = z;
    }
}
