package com.alvavio.pointblank.event;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;

/**
 * Hands key mappings on to the loader's key registry.
 */
public class RegisterKeyMappingsEvent extends CustomEvent {
    private final Consumer<KeyMapping> registrar;

    public RegisterKeyMappingsEvent(Consumer<KeyMapping> registrar) {
        this.registrar = registrar;
    }

    /**
     * Passed straight to the registrar. Any handling of duplicates is left to it.
     */
    public void register(KeyMapping keyMapping) {
        registrar.accept(keyMapping);
    }
}
