// Stand-in for GeckoLib 5's animation request.
package software.bernie.geckolib.animation;

public final class RawAnimation {
}
