package com.alvavio.pointblank.compat.iris;

/**
 * Shared state for the Iris aux-buffer integration.
 */
public class IrisAuxIndexHolder {
    /**
     * Per-thread value, so each thread reads only what it set itself.
     */
    public static final ThreadLocal<Integer> value = new ThreadLocal<>();

    public static volatile boolean patchedFinalPass = false;
}
