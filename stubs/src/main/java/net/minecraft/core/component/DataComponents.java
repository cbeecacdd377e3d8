// Stand-in for Minecraft's built-in data components.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;


public final class DataComponents {
    /**
     * These types have no codec, unlike Minecraft's.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>() {
    };
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>() {
    };

    private DataComponents() {
    }
}
