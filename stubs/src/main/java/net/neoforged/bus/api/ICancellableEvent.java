// Stand-in for the NeoForge event bus library's cancellable event.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    /** Stand-in only: whether a listener cancelled the event. */
    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
