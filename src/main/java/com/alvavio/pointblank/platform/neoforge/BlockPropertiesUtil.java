package com.alvavio.pointblank.platform.neoforge;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Utility class to create BlockBehaviour.Properties with resource location for NeoForge.
 * This utility provides a way to create properties with the correct ID when 
 * the properties are created inside a block supplier lambda.
 */
public class BlockPropertiesUtil {

    /**
     * Creates BlockBehaviour.Properties with the current block's resource location.
     * This should be called inside a block supplier lambda during registration.
     * 
     * @return BlockBehaviour.Properties with the correct ID set, or empty properties if no ID is set
     */
    public static BlockBehaviour.Properties createProperties() {
        BlockBehaviour.Properties props = BlockBehaviour.Properties.of();
        
        // The key is present only while a block supplier runs inside
        // NeoforgeBlockRegistryService's deferred get on this thread. Called anywhere else, it is
        // null and the properties get no ID.
        ResourceKey<Block> key = NeoforgeBlockRegistryService.CURRENT_BLOCK_KEY.get();
        if (key != null) {
            props = props.setId(key);
        }
        
        return props;
    }

    /**
     * Creates BlockBehaviour.Properties from an existing properties object and sets the ID.
     * Use this when you need to chain modifiers (e.g., properties.mapColor(...)).
     * 
     * @param props existing properties to modify
     * @return properties with the correct ID set
     */
    public static BlockBehaviour.Properties withId(BlockBehaviour.Properties props) {
        // This is the same lookup as createProperties. With no current key, the given properties
        // come back unchanged and no ID is set.
        ResourceKey<Block> key = NeoforgeBlockRegistryService.CURRENT_BLOCK_KEY.get();
        if (key != null) {
            return props.setId(key);
        }
        return props;
    }
}
