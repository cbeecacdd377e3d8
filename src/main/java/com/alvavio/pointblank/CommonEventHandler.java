/*
 * Runs on the server at each player's login. It collects every loaded recipe whose value is a
 * PointBlankRecipe and sends them in one packet, then sends a second packet with the player's
 * persistent data and the enabled items. CommonLoader.start registers both packets.
 */
package com.alvavio.pointblank;

import com.alvavio.pointblank.crafting.PointBlankRecipe;
import com.alvavio.pointblank.event.PlayerEvent;
import com.alvavio.pointblank.network.ClientBoundPlayerDataSyncPacket;
import com.alvavio.pointblank.network.ClientBoundRecipeSyncPacket;
import com.alvavio.pointblank.registry.ItemRegistry;
import com.alvavio.pointblank.util.MiscUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The mod's server-side game event handling. Registered on the common event bus at start.
 */
public class CommonEventHandler {

    /**
     * Sends the joining player the mod's recipes, then the player's data with the enabled items.
     */
    @SuppressWarnings("unchecked")
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The login event is posted on the server, where the logged-in entity is a ServerPlayer.
        ServerPlayer player = (ServerPlayer) event.getEntity();
        List<RecipeHolder<PointBlankRecipe>> recipes = new ArrayList<>();
        // Recipes of every type are scanned, and only the mod's own are kept.
        for (RecipeHolder<?> holder : player.level().getServer().getRecipeManager().getRecipes()) {
            if (holder.value() instanceof PointBlankRecipe) {
                // Sound despite the unchecked cast, since the value was just tested.
                recipes.add((RecipeHolder<PointBlankRecipe>) holder);
            }
        }
        NetworkService networkService = Platform.getInstance().getNetworkService();
        // The list is sent even when it is empty.
        networkService.sendToClient(new ClientBoundRecipeSyncPacket(recipes), player);
        networkService.sendToClient(new ClientBoundPlayerDataSyncPacket(MiscUtil.getPersistentData(player),
                ItemRegistry.ITEMS.getEnabledItems()), player);
    }
}
