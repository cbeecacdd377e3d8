package com.alvavio.pointblank.crafting;

import com.google.common.collect.Lists;

import java.util.List;

import net.minecraft.class_161;
import net.minecraft.class_170;
import net.minecraft.class_175;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1860;
import net.minecraft.class_1865;
import net.minecraft.class_1935;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5797;
import net.minecraft.class_6862;
import net.minecraft.class_7800;
import net.minecraft.class_8782;
import net.minecraft.class_8790;

/**
 * Holds a result item, a count and an ordered ingredient list, then emits one PointBlankRecipe
 * together with an advancement stored under "recipes/<category>/".
 */
public class PointBlankRecipeBuilder implements class_5797 {
	
	private final class_1792 result;
	private final int count;
	/**
	 * Ingredients keep the order of the requires calls, and repeats are stored as separate
	 * entries.
	 */
	private final List<PointBlankIngredient> ingredients = Lists.<PointBlankIngredient>newArrayList();
	private final class_161.class_162 advancement = class_161.class_162.method_51698();
	private String group = "misc";

	private class_1865<?> serializer;
	private class_7800 category = class_7800.field_40639;

	public PointBlankRecipeBuilder(class_1865<?> serializer, class_1935 item, int count) {
		this.serializer = serializer;
		this.result = item.method_8389();
		// The count is stored as given, with no range check.
		this.count = count;
	}

	public PointBlankRecipeBuilder requires(class_6862<class_1792> tagKey, int count) {
		return requires(PointBlankIngredient.of(tagKey, count));
	}

	public PointBlankRecipeBuilder requires(class_1935 item, int count) {
		return requires(PointBlankIngredient.of(item, count));
	}

	public PointBlankRecipeBuilder requires(PointBlankIngredient ingredient) {
		this.ingredients.add(ingredient);

		return this;
	}

	public class_5797 method_33530(String string, class_175<?> container) {
		this.advancement.method_705(string, container);
		return this;
	}

	public PointBlankRecipeBuilder group(String string) {
		this.group = string;
		return this;
	}

	public class_1792 method_36441() {
		return result;		
	}

	public void method_17972(class_8790 recipeOutput, class_5321<class_1860<?>> recipeKey) {
		class_2960 id = recipeKey.method_29177();

		ensureValid(id);

		// Criteria added through method_33530 are combined here with the recipe key, so all
		// criteria must be added before this call.
		class_161.class_162 builder = advancement.method_708(field_39377)
				.method_703(class_170.class_171.method_753(recipeKey))
				.method_704(class_8782.class_8797.field_1257);

		class_1799 itemStackResult = new class_1799(result, count);

		PointBlankRecipe recipe = new PointBlankRecipe(group, itemStackResult, this.ingredients);

		// The advancement id takes the recipe id with a path prefix, so a recipe "ns:name" gets an
		// advancement under "ns:recipes/<category>/name".
		recipeOutput.method_53819(recipeKey, recipe, builder.method_695(id.method_45138("recipes/" + category.method_46203() + "/")));

	}

	private void ensureValid(class_2960 recipeId) {
		// No validation is performed
	}

	/**
	 * Delegates to group so that both setters change the same field.
	 */
	public class_5797 method_33529(String string) {
		return group(string);
	}

}
