// Stand-in for Fabric API's key mapping registry: records the mappings.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;


import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        // Fabric throws on a mapping registered twice; this stub keeps duplicates.
        KEY_MAPPINGS.add(keyMapping);
        return keyMapping;
    }

    /** Stand-in only: the registered mappings, in order. */
    public static List<KeyMapping> getKeyMappings() {
        return List.copyOf(KEY_MAPPINGS);
    }
}
