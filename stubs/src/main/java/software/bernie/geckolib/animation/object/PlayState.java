// Stand-in for GeckoLib 5's controller play state.
package software.bernie.geckolib.animation.object;

public enum PlayState {
    CONTINUE,
    STOP
}
