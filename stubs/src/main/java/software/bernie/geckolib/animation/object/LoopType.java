// Stand-in for GeckoLib 5's loop type of an animation stage.
package software.bernie.geckolib.animation.object;

/**
 * GeckoLib also has PLAY_ONCE.
 */
public enum LoopType {
    /** Holds the last frame once played. */
    HOLD_ON_LAST_FRAME,
    LOOP
}
