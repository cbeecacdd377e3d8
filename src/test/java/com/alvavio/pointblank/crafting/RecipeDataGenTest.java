/*
 * Starts the mod under the NeoForge host and posts a GatherDataEvent on the mod container's event
 * bus. The event carries a generator that writes under the temp directory and an already completed
 * lookup provider. Running the generator writes the sample recipe and its unlocking advancement.
 * Both files are compared with the expected JSON.
 */
package com.alvavio.pointblank.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.neoforged.fml.NeoforgeHost;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecipeDataGenTest {
    @TempDir
    Path gameDir;

    @Test
    void dataGenerationWritesTheSampleRecipeAndItsAdvancementUnderItsCategory() throws Exception {
        // The gun the sample recipe makes is the mod's own m4a1, registered by the start.
        NeoforgeHost.Started started = NeoforgeHost.start(gameDir);

        DataGenerator generator = new DataGenerator(gameDir.resolve("generated"));
        // The provider is an anonymous HolderLookup.Provider that overrides nothing, wrapped in a
        // future that is already complete.
        started.container().getEventBus().post(new GatherDataEvent(generator,
                CompletableFuture.completedFuture(new HolderLookup.Provider() {
                })));
        // Runs whatever the event handlers added to the generator. The files are only read after
        // this call.
        generator.run();

        Path data = gameDir.resolve("generated/data/pointblank");
        // The recipe's group is "misc", and the gold ingredient comes before the iron.
        assertEquals(json("""
                {"type": "pointblank:default", "group": "misc", "result": {"id": "pointblank:m4a1", "count": 1},
                 "ingredients": [{"item": "minecraft:gold_ingot", "count": 1}, {"item": "minecraft:iron_ingot", "count": 3}]}
                """), json(Files.readString(data.resolve("recipe/m4a1.json"))));
        // The advancement sits under recipes/combat while the recipe's group is "misc", so the
        // folder follows a category separate from the group.
        assertEquals(json("""
                {"parent": "minecraft:recipes/root",
                 "criteria": {"has_iron": {"trigger": "minecraft:inventory_changed",
                                           "conditions": {"items": [{"items": "minecraft:iron_ingot"}]}}},
                 "requirements": [["has_iron"]], "rewards": {"recipes": ["pointblank:m4a1"]}}
                """), json(Files.readString(data.resolve("advancement/recipes/combat/m4a1.json"))));
    }

    private static JsonElement json(String text) {
        return JsonParser.parseString(text);
    }
}
