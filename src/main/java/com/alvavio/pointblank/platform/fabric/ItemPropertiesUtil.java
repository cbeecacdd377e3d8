package com.alvavio.pointblank.platform.fabric;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class ItemPropertiesUtil {
    
    /**
     * Without a current item key, the properties carry no id.
     */
    public static Item.Properties createProperties() {
        Item.Properties props = new Item.Properties();
        // Picks up the item key currently set by FabricItemRegistryService, if any
        ResourceKey<Item> key = FabricItemRegistryService.CURRENT_ITEM_KEY.get();
        if (key != null) {
            props = props.setId(key);
        }
        return props;
    }
    
}
