// Stand-in for the NeoForge event bus: listeners per event class, called when an event is posted (a class here, so the host can create one).
package net.neoforged.bus.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;


public class IEventBus {
    private final Map<Class<?>, List<Consumer<Event>>> listeners = new LinkedHashMap<>();

    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        synchronized (listeners) {
            listeners.computeIfAbsent(eventType, t -> new ArrayList<>()).add(event -> listener.accept(eventType.cast(event)));
        }
    }

    /**
     * Listens for the listener's parameter type. The type is read from the empty array javac
     * creates for the inferred type argument; callers pass the listener only.
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public final <T extends Event> void addListener(Consumer<T> listener, T... inferredType) {
        addListener((Class<T>) inferredType.getClass().getComponentType(), listener);
    }

    /** Calls every listener of a class the event is an instance of. */
    public <T extends Event> T post(T event) {
        List<Consumer<Event>> matching = new ArrayList<>();
        synchronized (listeners) {
            listeners.forEach((type, typeListeners) -> {
                if (type.isInstance(event)) {
                    matching.addAll(typeListeners);
                }
            });
        }
        // Runs every listener even after a cancel; NeoForge skips those not receiving cancelled
        // events.
        matching.forEach(listener -> listener.accept(event));
        return event;
    }
}
