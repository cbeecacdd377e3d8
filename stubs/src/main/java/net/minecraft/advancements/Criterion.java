// Stand-in for Minecraft's advancement criterion: a trigger and its conditions as JSON.
package net.minecraft.advancements;

import com.google.gson.JsonObject;

import net.minecraft.resources.Identifier;

public record Criterion<T>(Identifier trigger, JsonObject conditions) {
}
