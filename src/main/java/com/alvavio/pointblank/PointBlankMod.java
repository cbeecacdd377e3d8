package com.alvavio.pointblank;

import com.alvavio.pointblank.event.PlayerEvent;
import com.alvavio.pointblank.platform.fabric.FabricEventBus;
import com.alvavio.pointblank.platform.fabric.FabricPlatform;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

/**
 * Fabric main entry point; the loader calls it before the client one.
 */
public class PointBlankMod implements ModInitializer {

    @Override
    public void onInitialize() {
        FabricPlatform platform = new FabricPlatform();
        // A player joining reaches the common login listeners through Fabric's join event.
        FabricEventBus eventBus = (FabricEventBus) platform.getEventBus();
        // The factory turns a common listener into a Fabric JOIN callback. handler.player is the
        // joining server player, which the login handler casts to ServerPlayer.
        eventBus.addFabricEventToListenerFactoryMapping(ServerPlayConnectionEvents.JOIN,
                listener -> (handler, sender, server) -> listener.handleEvent(new PlayerEvent.PlayerLoggedInEvent(handler.player)));
        // Both mappings must exist before start registers CommonEventHandler, so its login
        // listener is attached to JOIN.
        eventBus.addCommonToFabricEventTypeMapping(PlayerEvent.PlayerLoggedInEvent.class, List.of(ServerPlayConnectionEvents.JOIN));
        CommonLoader.getInstance().start(platform);
    }
}
