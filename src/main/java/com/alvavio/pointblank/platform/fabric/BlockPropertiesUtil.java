package com.alvavio.pointblank.platform.fabric;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Creates block properties with the registry key of the block currently being registered.
 */
public class BlockPropertiesUtil {

    /**
     * Create block properties with the registry key set from the current
     * deferred registration thread-local, if any.
     */
    public static BlockBehaviour.Properties createProperties() {
        BlockBehaviour.Properties props = BlockBehaviour.Properties.of();
        // The key is only present while FabricBlockRegistryService builds a block on this thread.
        // Elsewhere the properties come back without a key.
        ResourceKey<Block> key = FabricBlockRegistryService.CURRENT_BLOCK_KEY.get();
        if (key != null) {
            props = props.setId(key);
        }
        return props;
    }

    /**
     * Add the registry key to existing properties, if one is set.
     */
    public static BlockBehaviour.Properties withId(BlockBehaviour.Properties props) {
        // Returns the same properties unchanged when no block is being registered.
        ResourceKey<Block> key = FabricBlockRegistryService.CURRENT_BLOCK_KEY.get();
        if (key != null) {
            return props.setId(key);
        }
        return props;
    }
}
