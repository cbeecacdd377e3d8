package com.alvavio.pointblank.platform.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.alvavio.pointblank.event.CustomEvent;
import com.alvavio.pointblank.event.LevelEvent;
import com.alvavio.pointblank.event.ServerStartedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class FabricEventBusTest {
    @Test
    void mappedTypesListenThroughFabricEventsAndOthersInProcess() {
        FabricEventBus bus = new FabricEventBus(new HashMap<>(), new HashMap<>());
        bus.addFabricEventToListenerFactoryMapping(ServerLifecycleEvents.SERVER_STARTED,
                listener -> server -> listener.handleEvent(new ServerStartedEvent(server)));
        bus.addCommonToFabricEventTypeMapping(ServerStartedEvent.class, List.<Event<?>>of(ServerLifecycleEvents.SERVER_STARTED));

        List<CustomEvent> received = new ArrayList<>();
        bus.addListener(ServerStartedEvent.class, received::add);
        bus.addListener(LevelEvent.class, received::add);

        // A posted event of a mapped type reaches only the Fabric event's callbacks.
        bus.postEvent(new ServerStartedEvent(null));
        assertEquals(0, received.size());

        MinecraftServer server = new MinecraftServer();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        assertEquals(server, assertInstanceOf(ServerStartedEvent.class, received.get(0)).getServer());

        LevelEvent levelEvent = new LevelEvent(null);
        bus.postEvent(levelEvent);
        assertEquals(List.of(received.get(0), levelEvent), received);
    }

    @Test
    void registeredHandlerMethodsListenForTheirParameterType() {
        FabricEventBus bus = new FabricEventBus(new HashMap<>(), new HashMap<>());
        Map<String, CustomEvent> handled = new HashMap<>();
        bus.register(new Object() {
            public void onLevel(LevelEvent event) {
                handled.put("level", event);
            }
        });
        LevelEvent event = new LevelEvent(null);
        bus.postEvent(event);
        bus.postEvent(new ServerStartedEvent(null));
        assertEquals(Map.of("level", event), handled);
    }
}
