// Stand-in for Iris's framebuffer object: its GL name and whether depth is attached.
package net.irisshaders.iris.gl.framebuffer;

import com.mojang.blaze3d.textures.GpuTexture;

public class GlFramebuffer {
    private int id;
    private boolean hasDepthAttachment;

    /**
     * The id is never set, so this is always 0, unlike a framebuffer Iris has created.
     */
    public int getId() {
        return id;
    }

    /** No GPU here: only the attachment is recorded. */
    public void addDepthAttachment(GpuTexture texture) {
        hasDepthAttachment = true;
    }
}
