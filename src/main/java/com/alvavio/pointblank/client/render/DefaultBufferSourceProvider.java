package com.alvavio.pointblank.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;

/**
 * The game's own buffer source, used when no shader pack is on.
 */
public class DefaultBufferSourceProvider implements BufferSourceProvider {

    private static final DefaultBufferSourceProvider INSTANCE = new DefaultBufferSourceProvider();

    public static DefaultBufferSourceProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public MultiBufferSource getBufferSource() {
        // The buffer source is looked up on each call rather than stored.
        return Minecraft.getInstance().renderBuffers().bufferSource();
    }
}
