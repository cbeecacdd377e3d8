package com.alvavio.pointblank.platform.neoforge;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * Utility class to create Item.Properties with resource location for NeoForge.
 * This utility provides a way to create properties with the correct ID when 
 * the properties are created inside an item supplier lambda.
 */
public class ItemPropertiesUtil {

    /**
     * Creates Item.Properties with the current item's resource location.
     * This should be called inside an item supplier lambda during registration.
     * 
     * @return Item.Properties with the correct ID set, or empty properties if no ID is set
     */
    public static Item.Properties createProperties() {
        Item.Properties props = new Item.Properties();
        
        // The key is present only while an item supplier runs inside NeoforgeItemRegistryService's
        // deferred get on this thread. Otherwise it is null and no ID is set.
        ResourceKey<Item> key = NeoforgeItemRegistryService.CURRENT_ITEM_KEY.get();
        if (key != null) {
            props = props.setId(key);
        }
        
        return props;
    }

    /**
     * Creates Item.Properties from an existing properties object and sets the ID.
     * Use this when you need to chain modifiers (e.g., properties.stacksTo(1)).
     * 
     * @param props existing properties to modify
     * @return properties with the correct ID set
     */
    public static Item.Properties withId(Item.Properties props) {
        // This is the same lookup as createProperties. Without a current key, props is returned as
        // given.
        ResourceKey<Item> key = NeoforgeItemRegistryService.CURRENT_ITEM_KEY.get();
        if (key != null) {
            return props.setId(key);
        }
        return props;
    }
}
