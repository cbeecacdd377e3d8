package com.alvavio.pointblank.client.render;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Registry of rendertypes that are routed to an aux pass. When an apply
 * callback is installed, {@link #tryApply} runs it for registered
 * rendertypes only; {@link #restore} runs the installed restore callback.
 * The registry is identity-based, so lookups compare rendertype instances.
 */
public final class AuxBufferSwitchHook {

    /**
     * Identity-based: only the exact registered instance matches, not an equal but distinct
     * rendertype.
     */
    private static final Set<RenderType> RENDER_TYPES = Collections.newSetFromMap(new IdentityHashMap<>());

    private static volatile Runnable applyFn;
    private static volatile Runnable restoreFn;

    private AuxBufferSwitchHook() {}

    public static void install(Runnable apply, Runnable restore) {
        applyFn = apply;
        restoreFn = restore;
    }

    public static void uninstall() {
        applyFn = null;
        restoreFn = null;
    }

    public static void register(RenderType renderType) {
        RENDER_TYPES.add(renderType);
    }

    /**
     * @return {@code true} if the rendertype was registered for the
     *         aux pass and the apply callback was invoked.
     */
    public static boolean tryApply(RenderType renderType) {
        // Reading the volatile field once means an uninstall after the null check cannot null the
        // callback before it runs.
        Runnable fn = applyFn;
        if (fn != null && RENDER_TYPES.contains(renderType)) {
            fn.run();
            return true;
        }
        return false;
    }

    public static void restore() {
        // Same single read as in tryApply; with nothing installed this does nothing.
        Runnable fn = restoreFn;
        if (fn != null) {
            fn.run();
        }
    }
}
