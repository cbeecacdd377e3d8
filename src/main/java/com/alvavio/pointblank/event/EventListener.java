/*
 * A callback that EventBus runs with each posted event matching the type it was added for.
 */
package com.alvavio.pointblank.event;

@FunctionalInterface
public interface EventListener {
    void handleEvent(CustomEvent event);
}
