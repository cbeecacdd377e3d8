/*
 * Rewrites recipe JSON as it is read from a resource pack, converting older field layouts into the
 * current ones. adaptRecipe wraps the original stream supplier, so the parsing and rewriting
 * happen only when the returned supplier is opened. The result's item field becomes id for any
 * recipe. Only recipe types in the minecraft namespace also get their key, ingredients and
 * ingredient values reduced to plain strings. The edited JSON is reserialised into a fresh byte
 * stream.
 */
package com.alvavio.pointblank.crafting;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import net.minecraft.server.packs.resources.IoSupplier;

public class RecipeAdapter {

	private static final Gson gson = new Gson();

	public static IoSupplier<InputStream> adaptRecipe(IoSupplier<InputStream> input) {
		// Each call to the returned supplier reopens the original input and repeats the
		// conversion.
		return ()-> {
			JsonObject recipe;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(input.get()))) {
				recipe = JsonParser.parseReader(reader).getAsJsonObject();
			}

			adaptResult(recipe);

			// A recipe without a type falls back to the empty string, so it skips the ingredient
			// rewrites.
			String type = recipe.has("type") ? recipe.get("type").getAsString() : "";
			if (type.startsWith("minecraft:")) {
				adaptShapedKey(recipe);
				adaptIngredientsArray(recipe);
				adaptSingleIngredient(recipe);
			}

			String newJson = gson.toJson(recipe);
			return new ByteArrayInputStream(newJson.getBytes());
		};
	}

	private static void adaptResult(JsonObject recipe) {
		if (recipe.has("result") && recipe.get("result").isJsonObject()) {
			JsonObject result = recipe.getAsJsonObject("result");
			// An existing id wins, so a result carrying both fields keeps its item field
			// untouched.
			if (result.has("item") && !result.has("id")) {
				String itemValue = result.get("item").getAsString();
				result.remove("item");
				result.addProperty("id", itemValue);
			}
		}       
	}

	private static void adaptShapedKey(JsonObject recipe) {
		if (!recipe.has("key")) {
			return;
		}

		JsonElement keyElement = recipe.get("key");
		if (!keyElement.isJsonObject()) {
			return;
		}

		JsonObject key = keyElement.getAsJsonObject();
		JsonObject newKey = new JsonObject();

		// Builds a new key object rather than editing entries while iterating over the original.
		for (Map.Entry<String, JsonElement> entry : key.entrySet()) {
			newKey.add(entry.getKey(), convertIngredientValue(entry.getValue()));
		}

		recipe.add("key", newKey);
	}

	private static void adaptIngredientsArray(JsonObject recipe) {
		if (!recipe.has("ingredients")) {
			return;
		}

		JsonElement ingredientsElement = recipe.get("ingredients");
		if (!ingredientsElement.isJsonArray()) {
			return;
		}

		JsonArray oldArray = ingredientsElement.getAsJsonArray();
		JsonArray newArray = new JsonArray();

		for (JsonElement element : oldArray) {
			newArray.add(convertIngredientValue(element));
		}

		recipe.add("ingredients", newArray);
	}

	private static void adaptSingleIngredient(JsonObject recipe) {
		if (!recipe.has("ingredient")) {
			return;
		}

		JsonElement ingredientElement = recipe.get("ingredient");
		recipe.add("ingredient", convertIngredientValue(ingredientElement));
	}

	/**
	 * The item check runs first, so an object holding both item and tag becomes the item string.
	 * For example, {"tag":"c:ingots"} becomes "#c:ingots", and [{"item":"minecraft:stick"}]
	 * becomes ["minecraft:stick"] through recursion.
	 */
	private static JsonElement convertIngredientValue(JsonElement element) {
		if (element.isJsonObject()) {
			JsonObject obj = element.getAsJsonObject();
			if (obj.has("item")) {
				return new JsonPrimitive(obj.get("item").getAsString());
			} else if (obj.has("tag")) {
				return new JsonPrimitive("#" + obj.get("tag").getAsString());
			}
		} else if (element.isJsonArray()) {
			JsonArray oldArr = element.getAsJsonArray();
			JsonArray newArr = new JsonArray();

			for (JsonElement e : oldArr) {
				newArr.add(convertIngredientValue(e));
			}

			return newArr;
		}

		// Strings, numbers and objects with neither item nor tag pass through unchanged, so
		// already converted input is left as it is.
		return element;
	}
}
