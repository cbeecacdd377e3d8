package com.alvavio.pointblank.registry;

import com.alvavio.pointblank.Platform;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/**
 * The mod's ammunition items.
 */
public final class AmmoRegistry {
    /**
     * Ammunition that fits every gun.
     */
    public static final Supplier<Item> AMMOCREATIVE = ItemRegistry.ITEMS.register("ammocreative",
            () -> new Item(Platform.getInstance().createItemProperties()));

    /**
     * Never instantiated; the class exists for its static field, which queues the item when the
     * class is first loaded.
     */
    private AmmoRegistry() {
    }

    /**
     * Loading the class queues its items; the start calls this before it completes registration.
     */
    public static void init() {
    }
}
