/*
 * Checks three things about recipes. The recipe's codec and stream codec keep the group, the
 * result and the ordered ingredients. A result given with "item" parses with a count of 1, and a
 * missing group becomes empty. Matching requires each ingredient's own count of matching items
 * from the crafting grid.
 */
package com.alvavio.pointblank.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.FabricHost;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PointBlankRecipeTest {
    /**
     * Serializer.CODEC is a map codec. codec() turns it into a plain Codec, so encodeStart and
     * parse work on a whole JSON object.
     */
    private static final Codec<PointBlankRecipe> CODEC = PointBlankRecipe.Serializer.CODEC.codec();

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        FabricHost.start(gameDir);
    }

    @Test
    void recipeKeepsGroupResultAndIngredientsThroughItsCodecAndStreamCodec() {
        PointBlankRecipe recipe = new PointBlankRecipe("rifles", new ItemStack(Items.GOLD_INGOT, 2), List.of(
                PointBlankIngredient.of(Items.IRON_INGOT, 3),
                PointBlankIngredient.of(TagKey.create(Registries.ITEM, Identifier.parse("c:gunpowders")), 1)));
        JsonElement json = CODEC.encodeStart(JsonOps.INSTANCE, recipe).getOrThrow();
        // The result is written with "id" even though "item" is accepted on input, and the
        // ingredients keep their order.
        assertEquals(JsonParser.parseString("""
                {"group": "rifles", "result": {"id": "minecraft:gold_ingot", "count": 2},
                 "ingredients": [{"item": "minecraft:iron_ingot", "count": 3}, {"tag": "c:gunpowders", "count": 1}]}
                """), json);

        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // The JSON is parsed back first, so the stream codec gets a recipe that has already passed
        // through the JSON codec. The decoded recipe is then encoded to JSON for comparison.
        PointBlankRecipe.Serializer.STREAM_CODEC.encode(buf, CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        assertEquals(json, CODEC.encodeStart(JsonOps.INSTANCE, PointBlankRecipe.Serializer.STREAM_CODEC.decode(buf)).getOrThrow());
    }

    @Test
    void resultMayBeGivenAsItemAndGroupDefaultsToEmpty() {
        PointBlankRecipe recipe = CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"result\": {\"item\": \"minecraft:iron_ingot\"}, \"ingredients\": []}")).getOrThrow();
        assertSame(Items.IRON_INGOT, recipe.getResult().getItem());
        assertEquals(1, recipe.getResult().getCount());
        assertEquals("", recipe.group());
    }

    @Test
    void eachIngredientNeedsItsOwnCountOfMatchingItems() {
        PointBlankRecipe recipe = new PointBlankRecipe("", new ItemStack(Items.GOLD_INGOT), List.of(
                PointBlankIngredient.of(Items.IRON_INGOT, 1), PointBlankIngredient.of(Items.IRON_INGOT, 3)));

        // The two ingredients need 1 + 3 = 4 iron in all. Two stacks of 2 supply 4, so the recipe
        // matches.
        assertTrue(recipe.matches(input(new ItemStack(Items.IRON_INGOT, 2), new ItemStack(Items.IRON_INGOT, 2)), null));
        // A stack of 3 plus an empty slot gives 3 iron, which is less than 4.
        assertFalse(recipe.matches(input(new ItemStack(Items.IRON_INGOT, 3), ItemStack.EMPTY), null));
        // Only 1 iron is present, and the 3 gold count toward no ingredient.
        assertFalse(recipe.matches(input(new ItemStack(Items.IRON_INGOT, 1), new ItemStack(Items.GOLD_INGOT, 3)), null));
    }

    private static CraftingInput input(ItemStack first, ItemStack second) {
        // A grid 2 wide and 1 high, holding the two stacks in order.
        return CraftingInput.of(2, 1, List.of(first, second));
    }
}
