// Stand-in for Iris's shadow pass state.
package net.irisshaders.iris.shadows;

public class ShadowRenderingState {
    /** No level is drawn here, so no shadow pass runs. */
    public static boolean areShadowsCurrentlyBeingRendered() {
        return false;
    }
}
