// Stand-in for GeckoLib 5's Molang parser: its registry of variables by name.
package software.bernie.geckolib.loading.math;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import software.bernie.geckolib.loading.math.value.Variable;

public final class MathParser {
    private static final Map<String, Variable> VARIABLES = new ConcurrentHashMap<>();

    private MathParser() {
    }

    /** The variable of that name, created on first use; the same instance on each call. */
    public static Variable getVariableFor(String name) {
        return VARIABLES.computeIfAbsent(name, Variable::new);
    }
}
