// Stand-in for GeckoLib 5's model face: its vertices, its normal and the direction it faces.
package software.bernie.geckolib.cache.model;

import net.minecraft.core.Direction;

import org.joml.Vector3f;

public record GeoQuad(GeoVertex[] vertices, float normalX, float normalY, float normalZ, Direction direction) {
    /** A new vector each call, so a caller may transform it in place. */
    public Vector3f normalVec() {
        return new Vector3f(normalX, normalY, normalZ);
    }
}
