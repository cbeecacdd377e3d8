// Stand-in for GeckoLib 5's bone made of cubes.
package software.bernie.geckolib.cache.model.cuboid;

import software.bernie.geckolib.cache.model.GeoBone;

public class CuboidGeoBone extends GeoBone {
    public final GeoCube[] cubes;

    public CuboidGeoBone(String name, float pivotX, float pivotY, float pivotZ, float baseRotX, float baseRotY, float baseRotZ,
            GeoBone[] children, GeoCube[] cubes) {
        super(name, pivotX, pivotY, pivotZ, baseRotX, baseRotY, baseRotZ, children);
        this.cubes = cubes;
    }
}
