package com.alvavio.pointblank.registry;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.crafting.PointBlankRecipe;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * The mod's recipe type and its serializer, both registered as "pointblank:default".
 */
public final class RecipeTypeRegistry {
    /**
     * The identifier given to RecipeType.simple is spelled out separately from the name passed to
     * register, so a rename must change both.
     */
    public static final Supplier<RecipeType<PointBlankRecipe>> DEFAULT_RECIPE_TYPE = Platform.getInstance()
            .getRecipeTypeRegistryService()
            .register("default", () -> RecipeType.simple(Identifier.fromNamespaceAndPath("pointblank", "default")));

    /**
     * Serializer::new only runs when the platform asks the supplier, not when this class loads.
     */
    public static final Supplier<RecipeSerializer<PointBlankRecipe>> DEFAULT_SERIALIZER = Platform.getInstance()
            .getRecipeSerializerService()
            .register("default", PointBlankRecipe.Serializer::new);

    private RecipeTypeRegistry() {
    }

    /**
     * Loading the class queues its entries; the start calls this before it completes registration.
     */
    public static void init() {
    }
}
