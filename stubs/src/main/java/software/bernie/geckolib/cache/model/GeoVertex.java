// Stand-in for GeckoLib 5's model vertex: position in blocks and texture coordinates from 0 to 1.
package software.bernie.geckolib.cache.model;

public record GeoVertex(float posX, float posY, float posZ, float texU, float texV) {
}
