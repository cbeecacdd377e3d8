package com.alvavio.pointblank.network;

import com.alvavio.pointblank.NetworkService;
import com.alvavio.pointblank.crafting.PointBlankRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1860;
import net.minecraft.class_2540;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8786;
import net.minecraft.class_9129;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Packet sent from server to client to sync PointBlank recipes.
 * This packet sends the full recipe data.
 */
public class ClientBoundRecipeSyncPacket {

	private static final Logger LOGGER = LogManager.getLogger(ClientBoundRecipeSyncPacket.class);

	private List<RecipeEntry> recipes = new ArrayList<>();

	/**
	 * Holds a recipe id and its recipe instance.
	 */
	private static class RecipeEntry {
		final class_5321<class_1860<?>> id;
		final PointBlankRecipe recipe;

		RecipeEntry(class_5321<class_1860<?>> id, PointBlankRecipe recipe) {
			this.id = id;
			this.recipe = recipe;
		}
	}

	/**
	 * Keeps each holder's id and recipe. An empty list sends a count of zero.
	 */
	public ClientBoundRecipeSyncPacket(List<class_8786<PointBlankRecipe>> holders) {
		for (class_8786<PointBlankRecipe> holder : holders) {
			recipes.add(new RecipeEntry(holder.comp_1932(), holder.comp_1933()));
		}
	}

	// Private constructor for decode
	private ClientBoundRecipeSyncPacket() {
	}

	public static void encode(ClientBoundRecipeSyncPacket packet, class_2540 buf) {
		// This cast assumes the buffer is the registry-aware subtype. A plain buffer fails here
		// with ClassCastException.
		class_9129 registryBuf = (class_9129) buf;

		// The count comes first, then one id and recipe pair per entry. Decode reads them in the
		// same order.
		registryBuf.method_10804(packet.recipes.size());
		for (RecipeEntry entry : packet.recipes) {
			class_5321.method_56038(class_7924.field_52178).encode(registryBuf, entry.id);
			PointBlankRecipe.Serializer.STREAM_CODEC.encode(registryBuf, entry.recipe);
		}
	}

	public static ClientBoundRecipeSyncPacket decode(class_2540 buf) {
		class_9129 registryBuf = (class_9129) buf;

		ClientBoundRecipeSyncPacket packet = new ClientBoundRecipeSyncPacket();

		// A count of zero gives a packet with no recipes.
		int count = registryBuf.method_10816();
		for (int i = 0; i < count; i++) {
			class_5321<class_1860<?>> id = class_5321.method_56038(class_7924.field_52178).decode(registryBuf);
			PointBlankRecipe recipe = PointBlankRecipe.Serializer.STREAM_CODEC.decode(registryBuf);
			packet.recipes.add(new RecipeEntry(id, recipe));
		}

		return packet;
	}

	public static void handle(ClientBoundRecipeSyncPacket packet, NetworkService.MessageContext ctx) {
		ctx.enqueueWork(() -> {
			// Convert recipe entries to recipe holders
			List<class_8786<?>> holders = new ArrayList<>();
			// Rebuilds holders by pairing each id with its own recipe, keeping the order in which
			// they were sent.
			for (RecipeEntry entry : packet.recipes) {
				holders.add(new class_8786<PointBlankRecipe>(entry.id, entry.recipe));
			}

			LOGGER.info("Received {} PointBlank recipes from server", holders.size());
			PointBlankRecipe.onClientRecipesSynced(holders);
		});
		ctx.setPacketHandled(true);
	}
}
