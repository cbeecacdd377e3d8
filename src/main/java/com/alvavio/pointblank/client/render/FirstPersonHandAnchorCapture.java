package com.alvavio.pointblank.client.render;

import org.joml.Matrix4f;

/**
 * Per-thread anchor of the first-person hand being drawn: the pose a gun is attached at.
 */
public final class FirstPersonHandAnchorCapture {
    /**
     * Each thread sees only its own matrix. After remove, the slot reads as if it had never been
     * set.
     */
    private static final ThreadLocal<Matrix4f> ANCHOR = new ThreadLocal<>();

    private FirstPersonHandAnchorCapture() {
    }

    /**
     * Forgets this thread's anchor, so a hand drawn next does not see the previous hand's.
     */
    public static void clear() {
        ANCHOR.remove();
    }
}
