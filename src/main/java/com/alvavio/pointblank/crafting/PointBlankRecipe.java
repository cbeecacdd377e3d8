/*
 * A recipe whose ingredients each need a count of matching items. matches spends the input's stack
 * counts across the ingredients in list order. Recipes travel as JSON through the map codec and
 * over the network through the stream codec, which writes group, result, ingredient count and then
 * each ingredient. On the client, a static list holds this recipe type's entries from each sync,
 * replaced whole each time.
 */
package com.alvavio.pointblank.crafting;

import com.alvavio.pointblank.registry.RecipeTypeRegistry;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Makes its result from ingredients that each need a count of items. The client keeps its own copy
 * of the recipes the server synced.
 */
public class PointBlankRecipe implements Recipe<CraftingInput> {
    /**
     * The list is swapped as a whole rather than changed, so readers on any thread get a complete
     * list; it stays empty until the first sync.
     */
    private static volatile List<RecipeHolder<?>> clientRecipes = List.of();

    private final String group;
    private final ItemStack result;
    private final List<PointBlankIngredient> ingredients;

    public PointBlankRecipe(String group, ItemStack result, List<PointBlankIngredient> ingredients) {
        this.group = group;
        this.result = result;
        // An immutable copy, so later changes to the caller's list do not reach the recipe;
        // List.copyOf rejects null elements.
        this.ingredients = List.copyOf(ingredients);
    }

    @Override
    public String group() {
        return group;
    }

    public ItemStack getResult() {
        return result;
    }

    public List<PointBlankIngredient> getIngredients() {
        return ingredients;
    }

    /**
     * Each ingredient takes its count from the input stacks it matches; an item taken by one
     * ingredient is not counted again for the next.
     */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Holds what remains of each slot after earlier ingredients have taken from it.
        int[] left = new int[input.size()];
        for (int i = 0; i < left.length; i++) {
            left[i] = input.getItem(i).getCount();
        }
        for (PointBlankIngredient ingredient : ingredients) {
            int needed = ingredient.getCount();
            // Slots are taken in order, as much as still needed from each: an ingredient needing 5
            // with matching slots of 3 and 4 takes 3 and then 2, leaving 2 in the second slot for
            // later ingredients.
            for (int i = 0; i < left.length && needed > 0; i++) {
                if (ingredient.matches(input.getItem(i))) {
                    int taken = Math.min(left[i], needed);
                    left[i] -= taken;
                    needed -= taken;
                }
            }
            if (needed > 0) {
                return false;
            }
        }
        // Items left unused do not stop a match, so extra items in the input are allowed.
        return true;
    }

    @Override
    public RecipeSerializer<PointBlankRecipe> getSerializer() {
        return RecipeTypeRegistry.DEFAULT_SERIALIZER.get();
    }

    @Override
    public RecipeType<PointBlankRecipe> getType() {
        return RecipeTypeRegistry.DEFAULT_RECIPE_TYPE.get();
    }

    /**
     * Keeps the client's copy of the recipes the server synced.
     */
    public static void onClientRecipesSynced(RecipeMap recipes) {
        onClientRecipesSynced(recipes.values());
    }

    /**
     * Keeps the mod's recipes among the synced ones, replacing the earlier copy.
     */
    public static void onClientRecipesSynced(Collection<RecipeHolder<?>> recipes) {
        // Only entries whose value is a PointBlankRecipe are kept; toList returns an unmodifiable
        // list.
        clientRecipes = recipes.stream().filter(holder -> holder.value() instanceof PointBlankRecipe).toList();
    }

    /**
     * The recipes the server last synced to this client.
     */
    public static List<RecipeHolder<?>> getClientRecipes() {
        return clientRecipes;
    }

    private static void toNetwork(RegistryFriendlyByteBuf buf, PointBlankRecipe recipe) {
        buf.writeUtf(recipe.group);
        // The optional codec also accepts an empty result stack.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.result);
        buf.writeVarInt(recipe.ingredients.size());
        for (PointBlankIngredient ingredient : recipe.ingredients) {
            ingredient.toNetwork(buf);
        }
    }

    private static PointBlankRecipe fromNetwork(RegistryFriendlyByteBuf buf) {
        String group = buf.readUtf();
        ItemStack result = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        List<PointBlankIngredient> ingredients = new ArrayList<>();
        // The count read here is the one toNetwork wrote before the ingredients, so the read order
        // must follow the write order field by field.
        for (int i = buf.readVarInt(); i > 0; i--) {
            ingredients.add(PointBlankIngredient.fromNetwork(buf));
        }
        return new PointBlankRecipe(group, result, ingredients);
    }

    /**
     * In JSON: an optional "group", the "result" stack (under "id" or "item") and the
     * "ingredients" list.
     */
    public static class Serializer implements RecipeSerializer<PointBlankRecipe> {
        public static final MapCodec<PointBlankRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(PointBlankRecipe::group),
                Codecs.ITEM_STACK_CODEC.fieldOf("result").forGetter(PointBlankRecipe::getResult),
                PointBlankIngredient.CODEC.listOf().fieldOf("ingredients").forGetter(PointBlankRecipe::getIngredients))
                .apply(instance, PointBlankRecipe::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, PointBlankRecipe> STREAM_CODEC =
                StreamCodec.of(PointBlankRecipe::toNetwork, PointBlankRecipe::fromNetwork);

        @Override
        public MapCodec<PointBlankRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, PointBlankRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
