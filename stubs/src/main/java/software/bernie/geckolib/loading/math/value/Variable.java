// Stand-in for GeckoLib 5's named Molang variable; one instance per name (see MathParser).
package software.bernie.geckolib.loading.math.value;

public record Variable(String name) {
}
