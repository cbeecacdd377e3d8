// Stand-in for Minecraft's source of vertex buffers per render type.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    /** The game's buffer source, which batches vertices until its render types draw them. */
    class BufferSource implements MultiBufferSource {
    }
}
