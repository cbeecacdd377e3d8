// Stand-in for Minecraft's item and its properties.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;


public class Item implements ItemLike {
    private final ResourceKey<Item> id;

    public Item(Properties properties) {
        this.id = properties.id;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The key the item was built with, or null. */
    public ResourceKey<Item> getId() {
        return id;
    }

    public static class Properties {
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
