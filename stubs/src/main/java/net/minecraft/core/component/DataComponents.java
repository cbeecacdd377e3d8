// Stand-in for Minecraft's built-in data components.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;


public final class DataComponents {
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>() {
    };

    private DataComponents() {
    }
}
