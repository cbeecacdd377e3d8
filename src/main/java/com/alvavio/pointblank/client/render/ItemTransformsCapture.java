package com.alvavio.pointblank.client.render;

import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.world.item.ItemDisplayContext;

import org.jspecify.annotations.Nullable;

/**
 * Holds the captured ItemTransforms and ItemDisplayContext per thread.
 */
public class ItemTransformsCapture {
    /**
     * Both values live per thread, so a capture on one thread is invisible to another. Getters
     * return null before capture or after clear.
     */
    private static final ThreadLocal<ItemTransforms> CAPTURED_TRANSFORMS = new ThreadLocal<>();
    private static final ThreadLocal<ItemDisplayContext> CAPTURED_CONTEXT = new ThreadLocal<>();

    /**
     * Captures transforms and display context for the current thread.
     */
    public static void capture(ItemTransforms transforms, ItemDisplayContext context) {
        CAPTURED_TRANSFORMS.set(transforms);
        CAPTURED_CONTEXT.set(context);
    }

    /**
     * Get the captured ItemTransforms.
     */
    public static @Nullable ItemTransforms getTransforms() {
        return CAPTURED_TRANSFORMS.get();
    }

    /**
     * Get the captured ItemDisplayContext.
     */
    public static @Nullable ItemDisplayContext getContext() {
        return CAPTURED_CONTEXT.get();
    }

    /**
     * Clear the captured data.
     */
    public static void clear() {
        // remove drops the entries from the thread rather than storing null, so a reused thread
        // starts empty.
        CAPTURED_TRANSFORMS.remove();
        CAPTURED_CONTEXT.remove();
    }
}
