/*
 * Builds Point Blank recipes for data generation and hands each one, together with its unlock
 * advancement, to a RecipeOutput. Callers chain requires, unlockedBy and group calls, then call
 * save. The ingredients, group and result are packed into a PointBlankRecipe. The collected
 * criteria become an advancement that rewards the recipe once any one criterion is met.
 */
package com.alvavio.pointblank.crafting;

import com.google.common.collect.Lists;

import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.Criterion;
import net.minecraft.data.recipes.RecipeBuilder;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;

public class PointBlankRecipeBuilder implements RecipeBuilder {
	
	private final Item result;
	private final int count;
	/**
	 * Ingredients stay in the order requires was called, duplicates included, and this same list
	 * is handed to PointBlankRecipe in save.
	 */
	private final List<PointBlankIngredient> ingredients = Lists.<PointBlankIngredient>newArrayList();
	/**
	 * Collects the criteria from unlockedBy until save completes the advancement with its parent,
	 * reward and requirement strategy.
	 */
	private final Advancement.Builder advancement = Advancement.Builder.recipeAdvancement();
	private String group = "misc";

	private RecipeSerializer<?> serializer;
	/**
	 * Has no setter here, so every saved advancement lands under the combat folder.
	 */
	private RecipeCategory category = RecipeCategory.COMBAT;

	public PointBlankRecipeBuilder(RecipeSerializer<?> serializer, ItemLike item, int count) {
		this.serializer = serializer;
		this.result = item.asItem();
		this.count = count;
	}

	public PointBlankRecipeBuilder requires(TagKey<Item> tagKey, int count) {
		return requires(PointBlankIngredient.of(tagKey, count));
	}

	public PointBlankRecipeBuilder requires(ItemLike item, int count) {
		return requires(PointBlankIngredient.of(item, count));
	}

	public PointBlankRecipeBuilder requires(PointBlankIngredient ingredient) {
		this.ingredients.add(ingredient);

		return this;
	}

	/**
	 * The return type is RecipeBuilder, so a chain that continues after this call can no longer
	 * reach requires or group.
	 */
	public RecipeBuilder unlockedBy(String name, Criterion<?> criterion) {
		this.advancement.addCriterion(name, criterion);
		return this;
	}

	public PointBlankRecipeBuilder group(String group) {
		this.group = group;
		return this;
	}

	public Item getResult() {
		return result;		
	}

	public void save(RecipeOutput recipeOutput, ResourceKey<Recipe<?>> recipeKey) {
		Identifier id = recipeKey.identifier();

		ensureValid(id);

		// Criteria added through unlockedBy are combined here with the recipe key, so all
		// criteria must be added before this call.
		Advancement.Builder builder = advancement.parent(ROOT_RECIPE_ADVANCEMENT)
				.rewards(AdvancementRewards.Builder.recipe(recipeKey))
				.requirements(AdvancementRequirements.Strategy.OR);

		// The count given to the constructor becomes the output stack size, for example 1 for a
		// single gun.
		ItemStack itemStackResult = new ItemStack(result, count);

		PointBlankRecipe recipe = new PointBlankRecipe(group, itemStackResult, this.ingredients);

		// The advancement id is the recipe id with a folder prefix, so the key pointblank:m4a1
		// yields pointblank:recipes/combat/m4a1.
		recipeOutput.accept(recipeKey, recipe, builder.build(id.withPrefix("recipes/" + category.getFolderName() + "/")));

	}

	private void ensureValid(Identifier recipeId) {
		// No validation is performed
	}

}
