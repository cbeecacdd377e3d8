// Stand-in for Minecraft's recipe data generator: the provider builds recipes; its runner writes them and their advancements.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;

public abstract class RecipeProvider {
    protected final HolderLookup.Provider registries;
    protected final RecipeOutput output;

    protected RecipeProvider(HolderLookup.Provider registries, RecipeOutput output) {
        this.registries = registries;
        this.output = output;
    }

    protected abstract void buildRecipes();

    /** Met once the player has the item in the inventory. */
    protected Criterion<?> has(ItemLike item) {
        JsonObject predicate = new JsonObject();
        predicate.addProperty("items", BuiltInRegistries.ITEM.getKey(item.asItem()).toString());
        JsonArray items = new JsonArray();
        items.add(predicate);
        JsonObject conditions = new JsonObject();
        conditions.add("items", items);
        return new Criterion<>(Identifier.withDefaultNamespace("inventory_changed"), conditions);
    }

    public abstract static class Runner implements DataProvider {
        private final PackOutput packOutput;
        private final CompletableFuture<HolderLookup.Provider> registries;

        protected Runner(PackOutput packOutput, CompletableFuture<HolderLookup.Provider> registries) {
            this.packOutput = packOutput;
            this.registries = registries;
        }

        protected abstract RecipeProvider createRecipeProvider(HolderLookup.Provider registries, RecipeOutput output);

        /** Each recipe goes to data/<ns>/recipe/, its advancement to data/<ns>/advancement/. */
        @Override
        public CompletableFuture<?> run(CachedOutput output) {
            PackOutput.PathProvider recipes = packOutput.createPathProvider(PackOutput.Target.DATA_PACK, "recipe");
            PackOutput.PathProvider advancements = packOutput.createPathProvider(PackOutput.Target.DATA_PACK, "advancement");
            return registries.thenCompose(lookup -> {
                List<CompletableFuture<?>> writes = new ArrayList<>();
                createRecipeProvider(lookup, (key, recipe, advancement) -> {
                    // Unlike Minecraft, a repeated recipe key is not rejected here, and a null
                    // advancement throws instead of being skipped.
                    writes.add(DataProvider.saveStable(output, toJson(recipe), recipes.json(key.identifier())));
                    writes.add(DataProvider.saveStable(output, advancement.value().toJson(), advancements.json(advancement.id())));
                }).buildRecipes();
                return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
            });
        }

        @SuppressWarnings("unchecked")
        private static <T extends Recipe<?>> JsonObject toJson(T recipe) {
            // Encoded without registry access, while Minecraft encodes recipes through registry
            // ops built from the lookup.
            RecipeSerializer<T> serializer = (RecipeSerializer<T>) recipe.getSerializer();
            JsonObject json = new JsonObject();
            json.addProperty("type", BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer).toString());
            return serializer.codec().write(recipe, json).getOrThrow();
        }
    }
}
