// Stand-in for Minecraft's advancement: parent, criteria, requirements and rewards, written as JSON.
package net.minecraft.advancements;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public record Advancement(Identifier parent, Map<String, Criterion<?>> criteria, AdvancementRequirements requirements,
        AdvancementRewards rewards) {

    /** Stand-in only: the advancement's JSON form, as the data generator writes it. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (parent != null) {
            json.addProperty("parent", parent.toString());
        }
        JsonObject criteriaJson = new JsonObject();
        criteria.forEach((name, criterion) -> {
            JsonObject criterionJson = new JsonObject();
            criterionJson.addProperty("trigger", criterion.trigger().toString());
            criterionJson.add("conditions", criterion.conditions());
            criteriaJson.add(name, criterionJson);
        });
        json.add("criteria", criteriaJson);
        JsonArray requirementsJson = new JsonArray();
        for (List<String> names : requirements.requirements()) {
            JsonArray namesJson = new JsonArray();
            names.forEach(namesJson::add);
            requirementsJson.add(namesJson);
        }
        json.add("requirements", requirementsJson);
        JsonArray recipesJson = new JsonArray();
        rewards.recipes().forEach(recipe -> recipesJson.add(recipe.identifier().toString()));
        JsonObject rewardsJson = new JsonObject();
        rewardsJson.add("recipes", recipesJson);
        json.add("rewards", rewardsJson);
        return json;
    }

    public static class Builder {
        private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        private Identifier parent;
        private AdvancementRewards.Builder rewards = new AdvancementRewards.Builder();
        private AdvancementRequirements.Strategy strategy = AdvancementRequirements.Strategy.AND;

        public static Builder recipeAdvancement() {
            return new Builder();
        }

        public Builder parent(Identifier parent) {
            this.parent = parent;
            return this;
        }

        public Builder addCriterion(String name, Criterion<?> criterion) {
            // A repeated name silently replaces the earlier criterion here, whereas Minecraft's
            // builder throws when it is built with a repeated name.
            criteria.put(name, criterion);
            return this;
        }

        public Builder rewards(AdvancementRewards.Builder rewards) {
            this.rewards = rewards;
            return this;
        }

        public Builder requirements(AdvancementRequirements.Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public AdvancementHolder build(Identifier id) {
            return new AdvancementHolder(id, new Advancement(parent, new LinkedHashMap<>(criteria),
                    strategy.create(criteria.keySet()), rewards.build()));
        }
    }
}
