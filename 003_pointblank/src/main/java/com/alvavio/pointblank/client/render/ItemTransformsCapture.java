package com.alvavio.pointblank.client.render;

import net.minecraft.class_809;
import net.minecraft.class_811;

import org.jspecify.annotations.Nullable;

/**
 * Holds captured item transforms and display context per thread,
 * so they are available later in rendering.
 */
public class ItemTransformsCapture {

    /**
     * Per-thread storage: a capture on one thread is never visible to another. Values persist
     * until they are overwritten or clear() runs.
     */
    private static final ThreadLocal<class_809> CAPTURED_TRANSFORMS = new ThreadLocal<>();
    private static final ThreadLocal<class_811> CAPTURED_CONTEXT = new ThreadLocal<>();

    /**
     * Store transforms and context for the current thread.
     */
    public static void capture(class_809 transforms, class_811 context) {
        // Transforms and context are always set together, so the two getters reflect the same
        // capture.
        CAPTURED_TRANSFORMS.set(transforms);
        CAPTURED_CONTEXT.set(context);
    }

    /**
     * Retrieve captured transforms.
     */
    @Nullable
    public static class_809 getTransforms() {
        return CAPTURED_TRANSFORMS.get();
    }

    /**
     * Retrieve captured context.
     */
    @Nullable
    public static class_811 getContext() {
        return CAPTURED_CONTEXT.get();
    }

    /**
     * Clear captured values for the current thread to prevent stale data.
     */
    public static void clear() {
        // remove() drops the entries, so both getters return null afterwards.
        CAPTURED_TRANSFORMS.remove();
        CAPTURED_CONTEXT.remove();
    }
}
