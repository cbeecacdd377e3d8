/*
 * Keeps heat UI definitions by id in insertion order, with the built-in default as the fallback
 * for unknown ids.
 */
package com.alvavio.pointblank.registry;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HeatUiRegistry {
    private static final Map<String, HeatUiDefinition> DEFINITIONS = new LinkedHashMap<>();

    private HeatUiRegistry() {
    }

    /**
     * Must run before get, or unknown ids return null because no default exists yet.
     */
    public static void reset() {
        DEFINITIONS.clear();
        register(HeatUiDefinition.createDefault());
    }

    public static void register(HeatUiDefinition definition) {
        // Re-registering an id replaces the entry but keeps its first insertion position.
        DEFINITIONS.put(definition.id(), definition);
    }

    public static HeatUiDefinition get(String id) {
        // A null or unknown id falls back to the default.
        HeatUiDefinition definition = id == null ? null : DEFINITIONS.get(id);
        return definition != null ? definition : DEFINITIONS.get(HeatUiDefinition.DEFAULT_ID);
    }

    public static Collection<HeatUiDefinition> values() {
        return Collections.unmodifiableCollection(DEFINITIONS.values());
    }
}
