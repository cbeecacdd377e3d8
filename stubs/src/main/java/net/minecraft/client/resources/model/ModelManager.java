// Stand-in for Minecraft's model manager: the item models by id.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;


import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public class ModelManager {
    private final Map<Identifier, ItemModel> itemModels = new HashMap<>();

    public ItemModel getItemModel(Identifier id) {
        // Null for an unknown id; Minecraft gives its missing model.
        return itemModels.get(id);
    }
}
