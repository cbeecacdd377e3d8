package com.alvavio.pointblank.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process event bus. A listener receives every posted event that is an instance of the type it
 * was added for. The platform buses extend it to attach listeners to the loader's own events.
 */
public class EventBus {
    /**
     * Keeps event types in the order they were first added. For one event, listeners of earlier
     * types run first, and within a type they run in the order added. Only touched while holding
     * its own lock.
     */
    private final Map<Class<? extends CustomEvent>, List<EventListener>> listeners = new LinkedHashMap<>();

    public void addListener(Class<? extends CustomEvent> eventType, EventListener listener) {
        synchronized (listeners) {
            listeners.computeIfAbsent(eventType, t -> new ArrayList<>()).add(listener);
        }
    }

    public void postEvent(CustomEvent event) {
        // Listeners are copied under the lock and called outside it. A listener may add listeners
        // or post events without blocking, and listeners added during a post do not get that
        // event.
        List<EventListener> matching = new ArrayList<>();
        synchronized (listeners) {
            for (Map.Entry<Class<? extends CustomEvent>, List<EventListener>> entry : listeners.entrySet()) {
                // Matches by instance, so a listener for a supertype such as CustomEvent gets
                // every subtype.
                if (entry.getKey().isInstance(event)) {
                    matching.addAll(entry.getValue());
                }
            }
        }
        // An exception from one listener stops the rest for this event.
        for (EventListener listener : matching) {
            listener.handleEvent(event);
        }
    }

    /**
     * Adds each public method of the handler that takes exactly one event as a listener for that
     * event's type.
     */
    @SuppressWarnings("unchecked")
    public void register(Object handler) {
        // getMethods returns only public methods, including inherited ones.
        for (Method method : handler.getClass().getMethods()) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) || parameterTypes.length != 1
                    || !CustomEvent.class.isAssignableFrom(parameterTypes[0])) {
                continue;
            }
            // The handler's class itself need not be public.
            method.setAccessible(true);
            addListener((Class<? extends CustomEvent>) parameterTypes[0], event -> {
                try {
                    method.invoke(handler, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    // Runtime exceptions from the handler pass through as thrown. Checked
                    // exceptions and errors are wrapped in IllegalStateException.
                    throw e.getCause() instanceof RuntimeException re ? re : new IllegalStateException(e.getCause());
                }
            });
        }
    }
}
