package com.alvavio.pointblank.event;

/**
 * Base of the mod's own events. Every event can be cancelled; what a cancel means is up to the
 * code that posted it.
 */
public class CustomEvent {
    /**
     * Starts false. EventBus.postEvent still runs later listeners after a cancel.
     */
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean isCancelled) {
        this.canceled = isCancelled;
    }
}
