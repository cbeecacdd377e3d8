// Stand-in for GeckoLib 5's Molang queries.
package software.bernie.geckolib.loading.math;

public final class MolangQueries {
    private MolangQueries() {
    }

    /** The animatable that Molang queries are asked about. */
    public record Actor<T>(T animatable) {
    }
}
