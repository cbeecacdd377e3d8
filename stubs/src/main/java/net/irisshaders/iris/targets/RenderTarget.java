// Stand-in for one of Iris's colour targets.
package net.irisshaders.iris.targets;

public class RenderTarget {
    /** No GPU here: the target has no GL texture. */
    public int getMainTexture() {
        return 0;
    }
}
