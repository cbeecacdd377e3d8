// Stand-in for FML's side of the current thread.
package net.neoforged.fml.util.thread;

import net.neoforged.fml.LogicalSide;


public final class EffectiveSide {
    private EffectiveSide() {
    }

    /** The host runs a client and no server thread, so every thread is on the client side. */
    public static LogicalSide get() {
        return LogicalSide.CLIENT;
    }
}
