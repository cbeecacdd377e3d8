/*
 * Connects the common event bus to Fabric's event API. Two maps, filled by the constructor and the
 * add methods, decide for each event type whether a listener goes to the parent bus or is wrapped
 * and registered on Fabric events.
 */
package com.alvavio.pointblank.platform.fabric;

import com.alvavio.pointblank.event.CustomEvent;
import com.alvavio.pointblank.event.EventBus;
import com.alvavio.pointblank.event.EventListener;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.fabric.api.event.Event;

/**
 * A listener for a common event type that is mapped to Fabric events is attached to each of those
 * events, through the listener factory of each; any other type is dispatched in-process.
 */
public class FabricEventBus extends EventBus {
    private final Map<Class<? extends CustomEvent>, List<Event<?>>> commonToFabricEventTypes;
    private final Map<Event<?>, Function<EventListener, Object>> fabricEventToListenerFactories;

    public FabricEventBus(Map<Class<? extends CustomEvent>, List<Event<?>>> commonToFabricEventTypes,
            Map<Event<?>, Function<EventListener, Object>> fabricEventToListenerFactories) {
        this.commonToFabricEventTypes = commonToFabricEventTypes;
        this.fabricEventToListenerFactories = fabricEventToListenerFactories;
    }

    /**
     * Replaces any earlier list for the type. Listeners added before this call stay where they
     * were registered, on the parent bus or on the old Fabric events.
     */
    public void addCommonToFabricEventTypeMapping(Class<? extends CustomEvent> eventType, List<Event<?>> fabricEvents) {
        commonToFabricEventTypes.put(eventType, fabricEvents);
    }

    @SuppressWarnings("unchecked")
    public <T> void addFabricEventToListenerFactoryMapping(Event<T> fabricEvent, Function<EventListener, T> listenerFactory) {
        // The cast widens the factory's result to Object so that factories of different listener
        // types can share one map; the Event<T> key ties each factory to its matching type.
        fabricEventToListenerFactories.put(fabricEvent, (Function<EventListener, Object>) listenerFactory);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void addListener(Class<? extends CustomEvent> eventType, EventListener listener) {
        List<Event<?>> fabricEvents = commonToFabricEventTypes.get(eventType);
        // A type with no mapping goes to the parent bus's own in-process dispatch.
        if (fabricEvents == null) {
            super.addListener(eventType, listener);
            return;
        }
        // Each Fabric event listed for the type needs a factory added before this call. The
        // factory wraps the common listener into that event's callback type, so one listener
        // becomes one registration per listed event.
        for (Event<?> fabricEvent : fabricEvents) {
            ((Event) fabricEvent).register(fabricEventToListenerFactories.get(fabricEvent).apply(listener));
        }
    }
}
