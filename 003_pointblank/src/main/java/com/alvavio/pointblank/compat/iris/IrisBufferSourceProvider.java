package com.alvavio.pointblank.compat.iris;

import com.alvavio.pointblank.client.render.BufferSourceProvider;

import net.minecraft.class_310;
import net.minecraft.class_4597;

/**
 * Shared single instance. It looks the buffer source up again on every call instead of caching it.
 */
public class IrisBufferSourceProvider implements BufferSourceProvider {

    private static final IrisBufferSourceProvider INSTANCE = new IrisBufferSourceProvider();

    public static IrisBufferSourceProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public class_4597 getBufferSource() {
        return class_310.method_1551().method_22940().method_23000();
    }
}
