package com.alvavio.pointblank.platform.neoforge;

import com.alvavio.pointblank.event.CustomEvent;
import com.alvavio.pointblank.event.EventBus;
import com.alvavio.pointblank.event.EventListener;

import java.util.List;
import java.util.function.Function;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

/**
 * A listener for a common event type that is mapped to NeoForge event classes is subscribed to
 * each of those classes on the NeoForge bus, and gets each incoming event converted to the common
 * type; any other type is dispatched in-process.
 */
public class NeoforgeEventBus extends EventBus {
    private final IEventBus eventBus;
    private final Function<Class<? extends CustomEvent>, List<Class<? extends Event>>> toNeoforgeEventTypes;
    private final Function<Event, CustomEvent> toCommonEvent;

    public NeoforgeEventBus(IEventBus eventBus,
            Function<Class<? extends CustomEvent>, List<Class<? extends Event>>> toNeoforgeEventTypes,
            Function<Event, CustomEvent> toCommonEvent) {
        this.eventBus = eventBus;
        this.toNeoforgeEventTypes = toNeoforgeEventTypes;
        this.toCommonEvent = toCommonEvent;
    }

    @Override
    public void addListener(Class<? extends CustomEvent> eventType, EventListener listener) {
        List<Class<? extends Event>> neoforgeEventTypes = toNeoforgeEventTypes.apply(eventType);
        // A null mapping sends the listener to the in-process bus. An empty list subscribes
        // nothing, so the listener is never called.
        if (neoforgeEventTypes == null) {
            super.addListener(eventType, listener);
            return;
        }
        for (Class<? extends Event> neoforgeEventType : neoforgeEventTypes) {
            // Each incoming NeoForge event is converted again for every listener. The listener
            // receives null when the converter has no case for that class.
            eventBus.addListener(neoforgeEventType, event -> listener.handleEvent(toCommonEvent.apply(event)));
        }
    }
}
