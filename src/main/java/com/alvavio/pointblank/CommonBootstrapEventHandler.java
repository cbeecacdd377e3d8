package com.alvavio.pointblank;

import com.alvavio.pointblank.crafting.PointBlankRecipeProvider;
import com.alvavio.pointblank.event.AddPackFindersEvent;
import com.alvavio.pointblank.event.GatherDataEvent;
import com.alvavio.pointblank.registry.ExtensionRegistry;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;

/**
 * Handles the bootstrap events of both sides. Registered on the bootstrap event bus at start.
 */
public class CommonBootstrapEventHandler {

    /**
     * The extension packs join the game as one pack.
     */
    public void onAddPackFinders(AddPackFindersEvent event) {
        event.addRepositorySource(ExtensionRegistry::loadPacks);
    }

    /**
     * Data generation writes the mod's recipes with their advancements.
     */
    public void onGatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        // The provider runs only when server data is requested; with includeServer false it is
        // added but not run.
        generator.addProvider(event.includeServer(),
                new RecipeProvider.Runner(generator.getPackOutput(), event.getLookupProvider()) {
                    @Override
                    protected RecipeProvider createRecipeProvider(HolderLookup.Provider registries, RecipeOutput output) {
                        // The recipes and their advancements come from PointBlankRecipeProvider,
                        // built with the registry lookup and this runner's output.
                        return new PointBlankRecipeProvider(registries, output);
                    }

                    @Override
                    public String getName() {
                        return "Point Blank recipes";
                    }
                });
    }
}
