package com.alvavio.pointblank.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.GatherDataEvent;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.registry.ItemRegistry;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.fabricmc.loader.FabricHost;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataGenerator;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecipeDataGenTest {
    @TempDir
    Path gameDir;

    @Test
    void dataGenerationWritesTheSampleRecipeAndItsAdvancementUnderItsCategory() throws Exception {
        FabricHost.start(gameDir);
        // The gun the sample recipe makes; items registered after the start go into the registry here.
        Supplier<GunItem> m4a1 = ItemRegistry.ITEMS.register("m4a1", () -> new GunItem(Platform.getInstance().createItemProperties(), 0, 0, 0, true, false));
        Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("pointblank", "m4a1"), m4a1.get());

        DataGenerator generator = new DataGenerator(gameDir.resolve("generated"));
        Platform.getInstance().getBootstrapEventBus().postEvent(new GatherDataEvent(generator,
                CompletableFuture.completedFuture(new HolderLookup.Provider() {
                }), true));
        generator.run();

        Path data = gameDir.resolve("generated/data/pointblank");
        assertEquals(json("""
                {"type": "pointblank:default", "group": "misc", "result": {"id": "pointblank:m4a1", "count": 1},
                 "ingredients": [{"item": "minecraft:gold_ingot", "count": 1}, {"item": "minecraft:iron_ingot", "count": 3}]}
                """), json(Files.readString(data.resolve("recipe/m4a1.json"))));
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
