// Stand-in for GeckoLib 5's baked model bone: its name, pivot, rest rotation in radians and child bones; bones are equal by name and rest rotation.
package software.bernie.geckolib.cache.model;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animation.state.BoneSnapshot;

public class GeoBone {
    private final String name;
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private final float baseRotX;
    private final float baseRotY;
    private final float baseRotZ;
    private final GeoBone[] children;
    /** The bone's pose in the frame being drawn; null here, where no animation poses bones. */
    public @Nullable BoneSnapshot frameSnapshot;

    public GeoBone(String name, float pivotX, float pivotY, float pivotZ, float baseRotX, float baseRotY, float baseRotZ,
            GeoBone[] children) {
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.baseRotX = baseRotX;
        this.baseRotY = baseRotY;
        this.baseRotZ = baseRotZ;
        this.children = children;
    }

    public String name() {
        return name;
    }

    /** In model units (1/16 block). */
    public float pivotX() {
        return pivotX;
    }

    public float pivotY() {
        return pivotY;
    }

    public float pivotZ() {
        return pivotZ;
    }

    public float baseRotX() {
        return baseRotX;
    }

    public float baseRotY() {
        return baseRotY;
    }

    public float baseRotZ() {
        return baseRotZ;
    }

    public GeoBone[] children() {
        return children;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeoBone other && name.equals(other.name) && baseRotX == other.baseRotX
                && baseRotY == other.baseRotY && baseRotZ == other.baseRotZ;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, baseRotX, baseRotY, baseRotZ);
    }
}
