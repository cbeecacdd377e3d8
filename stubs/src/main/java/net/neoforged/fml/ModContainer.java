// Stand-in for FML's loaded mod: its id, its mod event bus and its configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;


import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    /** Stand-in only: the host creates the container of the mod it loads. */
    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    /** Stand-in only: the id the host prints. */
    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    /** Stand-in only: the registered configs, in order. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
