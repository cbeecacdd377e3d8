// Stand-in for Minecraft's item and its properties.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.ItemLike;


public class Item implements ItemLike {
    private final ResourceKey<Item> id;

    public Item(Properties properties) {
        // A missing id is kept as null here; Minecraft throws.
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

    /** Called each server tick for each stack of the item in an entity's inventory; the slot is null outside the hands and armor. */
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
    }

    public static class Properties {
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
