/*
 * Generates the mod's recipes by walking every registered item and emitting a recipe only for the
 * item registered as m4a1. That recipe is built only when the item is a GunItem. It makes one gun
 * from one gold ingot and three iron ingots, and it is unlocked once the player holds iron.
 */
package com.alvavio.pointblank.crafting;

import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.registry.ItemRegistry;
import com.alvavio.pointblank.registry.RecipeTypeRegistry;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class PointBlankRecipeProvider extends RecipeProvider {

	public PointBlankRecipeProvider(HolderLookup.Provider lookup, RecipeOutput output) {
		super(lookup, output);
	}

	@Override
	public void buildRecipes() {
		for (Map.Entry<String, Supplier<? extends Item>> e : ItemRegistry.ITEMS.getItemsByName().entrySet()) {
			Item item = e.getValue().get();
			// A missing m4a1 entry makes the supplier null, and then no item matches and no recipe
			// is produced.
			Supplier<? extends Item> m4a1Supplier = ItemRegistry.ITEMS.getItemsByName().get("m4a1");
			if (m4a1Supplier != null && item == m4a1Supplier.get()) {
				int quantity = 0;
				PointBlankRecipeBuilder sampleBuilder = null;
				// The quantity and builder start empty, so a non-gun item under that name leaves
				// the builder null and is skipped below.
				if (item instanceof GunItem) {
					quantity = 1;
					sampleBuilder = new PointBlankRecipeBuilder(RecipeTypeRegistry.DEFAULT_SERIALIZER.get(), item, quantity)
							.requires(PointBlankIngredient.of(Items.GOLD_INGOT, 1))
							.requires(PointBlankIngredient.of(Items.IRON_INGOT, 3));
				}

				if (sampleBuilder != null) {
					// The criterion has to be added before save, since save builds the advancement
					// from the criteria collected so far.
					sampleBuilder.unlockedBy("has_iron", has(Items.IRON_INGOT));
					sampleBuilder.save(output);
				}
			}

		}
	}
}
