/*
 * Starts the mod on the Fabric client. It connects Fabric client callbacks to the platform's
 * common event bus, then posts bootstrap events so common handlers can register renderers and key
 * mappings. For each Fabric event it adds two things: a factory that wraps a common listener as a
 * Fabric callback, and a mapping from the common event class to the Fabric events that carry it.
 * The client bootstrap handler is registered before any bootstrap event is posted. The network
 * service is told that client packet registration is complete only at the end.
 */
package com.alvavio.pointblank;

import com.alvavio.pointblank.crafting.PointBlankRecipe;
import com.alvavio.pointblank.event.ClientSetupEvent;
import com.alvavio.pointblank.event.EntityRenderersEvent;
import com.alvavio.pointblank.event.EventBus;
import com.alvavio.pointblank.event.PreAttackEvent;
import com.alvavio.pointblank.event.RegisterKeyMappingsEvent;
import com.alvavio.pointblank.event.TickEvent;
import com.alvavio.pointblank.platform.fabric.FabricEventBus;
import com.alvavio.pointblank.platform.fabric.FabricPlatform;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.recipe.v1.sync.ClientRecipeSynchronizedEvent;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class PointBlankModClient implements ClientModInitializer {

    @SuppressWarnings("unchecked")
    @Override
    public void onInitializeClient() {
        // Both casts assume the Fabric platform is active; on any other platform they throw
        // ClassCastException.
        FabricPlatform fabricPlatform = (FabricPlatform) Platform.getInstance();
        FabricEventBus fabricEventBus = (FabricEventBus) fabricPlatform.getEventBus();

        // Pass recipes synced from the server on to the recipe handling
        ClientRecipeSynchronizedEvent.EVENT.register((client, synchronizedRecipes) -> {
            PointBlankRecipe.onClientRecipesSynced(synchronizedRecipes.recipes());
        });

        // Client Pre-Attack
        fabricEventBus.addFabricEventToListenerFactoryMapping(
                ClientPreAttackCallback.EVENT,
                commonEventListener -> (client, player, clickCount) -> {
                    // A new common event is built for each attack, so cancellation never carries
                    // over from one attack to the next.
                    PreAttackEvent preAttackEvent = new PreAttackEvent(player, clickCount);
                    commonEventListener.handleEvent(preAttackEvent);
                    // Fabric cancels the attack when this callback returns true, so a common
                    // handler that cancels the event blocks the attack.
                    return preAttackEvent.isCanceled();
                });
        fabricEventBus.addCommonToFabricEventTypeMapping(
                PreAttackEvent.class,
                List.of(ClientPreAttackCallback.EVENT));


        fabricEventBus.addFabricEventToListenerFactoryMapping(
                ClientTickEvents.START_CLIENT_TICK,
                commonEventListener -> client -> {
                    // The shared client-thread flag is set before dispatch on every tick, so code
                    // reached from the listener sees it already set.
                    FabricPlatform.isClientThread.set(true);
                    commonEventListener.handleEvent(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                });
        fabricEventBus.addFabricEventToListenerFactoryMapping(
                ClientTickEvents.END_CLIENT_TICK,
                commonEventListener -> client -> {
                    FabricPlatform.isClientThread.set(true);
                    commonEventListener.handleEvent(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                });
        // One common event class is mapped to both tick phases, so a single listener receives
        // START and END and must check the phase.
        fabricEventBus.addCommonToFabricEventTypeMapping(
                TickEvent.ClientTickEvent.class,
                List.of(ClientTickEvents.START_CLIENT_TICK, ClientTickEvents.END_CLIENT_TICK));

        EventBus bootstrapEventBus = Platform.getInstance().getBootstrapEventBus();

        // The handler must be registered before the posts below, or it would miss ClientSetupEvent
        // and the registration events.
        bootstrapEventBus.register(new ClientBootstrapEventHandler());
        bootstrapEventBus.postEvent(new ClientSetupEvent());

        // The event receives the two static helpers below as callbacks, so handlers register
        // renderers without touching Fabric or vanilla registries directly.
        bootstrapEventBus.postEvent(new EntityRenderersEvent.RegisterRenderers<>(
                PointBlankModClient::registerEntityRenderer,
                PointBlankModClient::registerBlockEntityRenderer));

        // Key mappings go straight to Fabric's helper through this method reference.
        bootstrapEventBus.postEvent(new RegisterKeyMappingsEvent(KeyMappingHelper::registerKeyMapping));

        // This runs after every bootstrap event, so anything registered during those events is in
        // place first.
        fabricPlatform.getNetworkService().onRegisteringClientPacketsCompleted();
    }

    /**
     * Forwards to Fabric's entity renderer registry and keeps the matching entity and provider
     * types.
     */
    private static <T extends Entity> void registerEntityRenderer(
            EntityType<T> entityType,
            EntityRendererProvider<T> provider) {
        EntityRendererRegistry.register(entityType, provider);
    }

    /**
     * Forwards to the vanilla block entity renderer registry.
     */
    private static <T extends BlockEntity, S extends BlockEntityRenderState> void registerBlockEntityRenderer(
            BlockEntityType<T> entityType,
            BlockEntityRendererProvider<T, S> provider) {
        BlockEntityRenderers.register(entityType, provider);
    }
}
