// Stand-in for Iris's GL calls.
package net.irisshaders.iris.gl;

public class IrisRenderSystem {
    /** No GPU here: nothing is attached. */
    public static void framebufferTexture2D(int framebuffer, int framebufferTarget, int attachment, int textureTarget,
            int texture, int level) {
    }
}
