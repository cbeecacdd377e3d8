/*
 * Singleton BufferSourceProvider that returns Minecraft's main render-buffer buffer source on
 * every call instead of holding its own. Geometry submitted through it therefore goes into the
 * same buffers as the game's own.
 */
package com.alvavio.pointblank.compat.iris;

import com.alvavio.pointblank.client.render.BufferSourceProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;

public class IrisBufferSourceProvider implements BufferSourceProvider {

    private static final IrisBufferSourceProvider INSTANCE = new IrisBufferSourceProvider();

    public static IrisBufferSourceProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public MultiBufferSource getBufferSource() {
        return Minecraft.getInstance().renderBuffers().bufferSource();
    }
}
