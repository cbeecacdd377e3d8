/*
 * Sends the server's PointBlankRecipe list to the client. The public constructor unpacks
 * RecipeHolders into id and recipe pairs, and encode writes a VarInt count followed by each pair.
 * decode reads the pairs back in the same order. handle rebuilds the holders and passes them to
 * PointBlankRecipe.onClientRecipesSynced inside the queued work. Both encode and decode cast the
 * buffer to RegistryFriendlyByteBuf, so they need a buffer of that type.
 */
package com.alvavio.pointblank.network;

import com.alvavio.pointblank.NetworkService;
import com.alvavio.pointblank.crafting.PointBlankRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Packet sent from server to client to sync PointBlank recipes.
 * This packet sends the full recipe data.
 */
public class ClientBoundRecipeSyncPacket {

	private static final Logger LOGGER = LogManager.getLogger(ClientBoundRecipeSyncPacket.class);

	/**
	 * Initialised inline so that the private constructor used by decode starts with an empty list
	 * to append to.
	 */
	private List<RecipeEntry> recipes = new ArrayList<>();

	/**
	 * Holds a recipe id and its recipe instance.
	 */
	private static class RecipeEntry {
		final ResourceKey<Recipe<?>> id;
		final PointBlankRecipe recipe;

		RecipeEntry(ResourceKey<Recipe<?>> id, PointBlankRecipe recipe) {
			this.id = id;
			this.recipe = recipe;
		}
	}

	public ClientBoundRecipeSyncPacket(List<RecipeHolder<PointBlankRecipe>> holders) {
		for (RecipeHolder<PointBlankRecipe> holder : holders) {
			recipes.add(new RecipeEntry(holder.id(), holder.value()));
		}
	}

	// Private constructor for decode
	private ClientBoundRecipeSyncPacket() {
	}

	public static void encode(ClientBoundRecipeSyncPacket packet, FriendlyByteBuf buf) {
		// A buffer that is not a RegistryFriendlyByteBuf fails here with a ClassCastException
		// before anything is written.
		RegistryFriendlyByteBuf registryBuf = (RegistryFriendlyByteBuf) buf;

		registryBuf.writeVarInt(packet.recipes.size());
		for (RecipeEntry entry : packet.recipes) {
			// The id is written before the recipe, and decode depends on that order.
			ResourceKey.streamCodec(Registries.RECIPE).encode(registryBuf, entry.id);
			PointBlankRecipe.Serializer.STREAM_CODEC.encode(registryBuf, entry.recipe);
		}
	}

	public static ClientBoundRecipeSyncPacket decode(FriendlyByteBuf buf) {
		RegistryFriendlyByteBuf registryBuf = (RegistryFriendlyByteBuf) buf;

		ClientBoundRecipeSyncPacket packet = new ClientBoundRecipeSyncPacket();

		int count = registryBuf.readVarInt();
		// With a count of 0 the packet is empty, and handle still logs 0 and passes an empty list
		// to onClientRecipesSynced.
		for (int i = 0; i < count; i++) {
			ResourceKey<Recipe<?>> id = ResourceKey.streamCodec(Registries.RECIPE).decode(registryBuf);
			PointBlankRecipe recipe = PointBlankRecipe.Serializer.STREAM_CODEC.decode(registryBuf);
			packet.recipes.add(new RecipeEntry(id, recipe));
		}

		return packet;
	}

	public static void handle(ClientBoundRecipeSyncPacket packet, NetworkService.MessageContext ctx) {
		ctx.enqueueWork(() -> {
			// Convert recipe entries to recipe holders
			List<RecipeHolder<?>> holders = new ArrayList<>();
			for (RecipeEntry entry : packet.recipes) {
				// Each pair is rewrapped in a RecipeHolder so the callback receives the same
				// holder shape that was sent.
				holders.add(new RecipeHolder<PointBlankRecipe>(entry.id, entry.recipe));
			}

			LOGGER.info("Received {} PointBlank recipes from server", holders.size());
			PointBlankRecipe.onClientRecipesSynced(holders);
		});
		ctx.setPacketHandled(true);
	}
}
