package com.alvavio.pointblank.crafting;

import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.registry.ItemRegistry;
import com.alvavio.pointblank.registry.RecipeTypeRegistry;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2446;
import net.minecraft.class_7225;
import net.minecraft.class_8790;

public class PointBlankRecipeProvider extends class_2446 {

	public PointBlankRecipeProvider(class_7225.class_7874 lookup, class_8790 output) {
		super(lookup, output);
	}

	@Override
	public void method_10419() {
		// Only the item registered under "m4a1" gets a recipe. Every other entry is skipped.
		for (Map.Entry<String, Supplier<? extends class_1792>> e : ItemRegistry.ITEMS.getItemsByName().entrySet()) {
			class_1792 item = e.getValue().get();
			// If "m4a1" is not registered, nothing is generated.
			Supplier<? extends class_1792> m4a1Supplier = ItemRegistry.ITEMS.getItemsByName().get("m4a1");
			if (m4a1Supplier != null && item == m4a1Supplier.get()) {
				int quantity = 0;
				PointBlankRecipeBuilder sampleBuilder = null;
				// For an item that is not a GunItem, sampleBuilder stays null and nothing is
				// emitted.
				if (item instanceof GunItem) {
					quantity = 1;
					sampleBuilder = new PointBlankRecipeBuilder(RecipeTypeRegistry.DEFAULT_SERIALIZER.get(), item, quantity)
							.requires(PointBlankIngredient.of(class_1802.field_8695, 1))
							.requires(PointBlankIngredient.of(class_1802.field_8620, 3));
				}

				if (sampleBuilder != null) {
					// The criterion uses the same item as the three-count ingredient.
					sampleBuilder.method_33530("has_iron", method_10426(class_1802.field_8620));
					sampleBuilder.method_10431(field_53721);
				}
			}

		}
	}
}
