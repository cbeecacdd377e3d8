package com.alvavio.pointblank.platform.fabric;

import net.minecraft.class_2248;
import net.minecraft.class_4970;
import net.minecraft.class_5321;

/**
 * Creates block properties with the registry key of the block currently being registered.
 */
public class BlockPropertiesUtil {

    /**
     * Create block properties with the registry key set from the current
     * deferred registration thread-local, if any.
     */
    public static class_4970.class_2251 createProperties() {
        class_4970.class_2251 props = class_4970.class_2251.method_9637();
        // The key is only present while FabricBlockRegistryService builds a block on this thread.
        // Elsewhere the properties come back without a key.
        class_5321<class_2248> key = FabricBlockRegistryService.CURRENT_BLOCK_KEY.get();
        if (key != null) {
            props = props.method_63500(key);
        }
        return props;
    }

    /**
     * Add the registry key to existing properties, if one is set.
     */
    public static class_4970.class_2251 withId(class_4970.class_2251 props) {
        // Returns the same properties unchanged when no block is being registered.
        class_5321<class_2248> key = FabricBlockRegistryService.CURRENT_BLOCK_KEY.get();
        if (key != null) {
            return props.method_63500(key);
        }
        return props;
    }
}
