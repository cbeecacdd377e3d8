/*
 * Exercises the ingredient codec and the ingredient's network form. Item and tag ingredients keep
 * their counts through JSON and through a buffer. "id" is accepted in place of "item", and the
 * count defaults to 1. Forge tags are rewritten to common "c" tags. Mixed, empty, malformed or
 * unknown input fails to parse.
 */
package com.alvavio.pointblank.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;

import net.fabricmc.loader.FabricHost;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PointBlankIngredientTest {
    @TempDir
    static Path gameDir;

    /**
     * Runs once for the class, with the static temp directory, so every test shares one started
     * host and its registries.
     */
    @BeforeAll
    static void start() throws Exception {
        FabricHost.start(gameDir);
    }

    @Test
    void itemAndTagIngredientsKeepTheirCountThroughJsonAndTheNetwork() {
        PointBlankIngredient item = PointBlankIngredient.of(Items.IRON_INGOT, 3);
        PointBlankIngredient tag = PointBlankIngredient.of(TagKey.create(Registries.ITEM, Identifier.parse("c:ingots/gold")), 2);

        // The expected JSON holds "item" or "tag" next to "count", the form the codec writes.
        // Equality after the round trip means neither step dropped the count or the id.
        assertEquals(json("{\"item\": \"minecraft:iron_ingot\", \"count\": 3}"), roundTrip(item));
        assertEquals(json("{\"tag\": \"c:ingots/gold\", \"count\": 2}"), roundTrip(tag));
    }

    @Test
    void itemMayBeGivenAsIdAndCountDefaultsToOne() {
        PointBlankIngredient ingredient = parse("{\"id\": \"minecraft:gold_ingot\"}");
        assertSame(Items.GOLD_INGOT, ingredient.getItemStacks().get(0).getItem());
        assertEquals(1, ingredient.getCount());
    }

    @Test
    void forgeTagsBecomeCommonTags() {
        // "forge:gunpowder" becomes "c:gunpowders", a different path and not just a new namespace.
        // "forge:ingots/iron" keeps its path, and its count of 4 survives.
        assertEquals(json("{\"tag\": \"c:gunpowders\", \"count\": 1}"), encode(parse("{\"tag\": \"forge:gunpowder\"}")));
        assertEquals(json("{\"tag\": \"c:ingots/iron\", \"count\": 4}"), encode(parse("{\"tag\": \"forge:ingots/iron\", \"count\": 4}")));
    }

    @Test
    void inputWithBothFormsNeitherFormOrABadTagIsAnError() {
        // Both "item" and "tag" are given at once.
        assertTrue(PointBlankIngredient.CODEC.parse(JsonOps.INSTANCE, json("{\"item\": \"minecraft:iron_ingot\", \"tag\": \"c:ingots\"}")).isError());
        // Only a count is given, with no item and no tag.
        assertTrue(PointBlankIngredient.CODEC.parse(JsonOps.INSTANCE, json("{\"count\": 2}")).isError());
        // Upper case and spaces are not valid in an identifier.
        assertTrue(PointBlankIngredient.CODEC.parse(JsonOps.INSTANCE, json("{\"tag\": \"Not A Tag!\"}")).isError());
        // A well-formed id that names no registered item.
        assertTrue(PointBlankIngredient.CODEC.parse(JsonOps.INSTANCE, json("{\"item\": \"minecraft:no_such_item\"}")).isError());
    }

    /** Through JSON, then through the network buffer, and back to JSON. */
    private static JsonElement roundTrip(PointBlankIngredient ingredient) {
        // Encodes, then parses from the text, so the JSON step runs on a string. The result is
        // written to a fresh buffer and read back. Finally it is encoded again, so the caller
        // compares plain JSON.
        PointBlankIngredient fromJson = parse(encode(ingredient).toString());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        fromJson.toNetwork(buf);
        return encode(PointBlankIngredient.fromNetwork(buf));
    }

    private static JsonElement encode(PointBlankIngredient ingredient) {
        // getOrThrow makes any codec error fail the calling test at once, with the codec's
        // message.
        return PointBlankIngredient.CODEC.encodeStart(JsonOps.INSTANCE, ingredient).getOrThrow();
    }

    private static PointBlankIngredient parse(String json) {
        // Parse errors throw here, so only the error test calls CODEC.parse directly to look at
        // isError.
        return PointBlankIngredient.CODEC.parse(JsonOps.INSTANCE, json(json)).getOrThrow();
    }

    private static JsonElement json(String json) {
        return JsonParser.parseString(json);
    }
}
