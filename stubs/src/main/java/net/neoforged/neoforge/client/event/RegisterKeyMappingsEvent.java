// Stand-in for NeoForge's key mapping registration (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;


import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public void register(KeyMapping keyMapping) {
        keyMappings.add(keyMapping);
    }

    /** Stand-in only: the registered key mappings, in order. */
    public List<KeyMapping> getKeyMappings() {
        return List.copyOf(keyMappings);
    }
}
