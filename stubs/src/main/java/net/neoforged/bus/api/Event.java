// Stand-in for the NeoForge event bus library's event base.
package net.neoforged.bus.api;

public abstract class Event {
    /** Read and written by ICancellableEvent. */
    boolean canceled;
}
