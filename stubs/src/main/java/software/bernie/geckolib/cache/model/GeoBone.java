// Stand-in for GeckoLib 5's baked model bone: its name and rest rotation in radians; bones are equal by these.
package software.bernie.geckolib.cache.model;

import java.util.Objects;

public class GeoBone {
    private final String name;
    private final float baseRotX;
    private final float baseRotY;
    private final float baseRotZ;

    public GeoBone(String name, float baseRotX, float baseRotY, float baseRotZ) {
        this.name = name;
        this.baseRotX = baseRotX;
        this.baseRotY = baseRotY;
        this.baseRotZ = baseRotZ;
    }

    public String name() {
        return name;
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
