// Stand-in for Fabric API's client recipe sync event.
package net.fabricmc.fabric.api.client.recipe.v1.sync;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;


public interface ClientRecipeSynchronizedEvent {
    Event<ClientRecipeSynchronizedEvent> EVENT = EventFactory.createArrayBacked(ClientRecipeSynchronizedEvent.class, listeners -> (client, recipes) -> {
        for (ClientRecipeSynchronizedEvent listener : listeners) {
            listener.onRecipesSynchronized(client, recipes);
        }
    });

    void onRecipesSynchronized(Minecraft client, SynchronizedRecipes synchronizedRecipes);
}
