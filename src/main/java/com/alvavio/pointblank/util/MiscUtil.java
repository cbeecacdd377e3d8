package com.alvavio.pointblank.util;

import com.alvavio.pointblank.Platform;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class MiscUtil {
    private MiscUtil() {
    }

    public static boolean isClientSide(Entity entity) {
        return entity.level().isClientSide();
    }

    /**
     * A copy of the stack's custom data, or null when it has none. Changes to the copy do not
     * reach the stack.
     */
    public static CompoundTag getTag(ItemStack itemStack) {
        CustomData customData = itemStack.get(DataComponents.CUSTOM_DATA);
        // Each call copies the whole tag, so take several values from one result instead of
        // calling this again for each.
        return customData != null ? customData.copyTag() : null;
    }

    /**
     * When the stack's mod data was last stamped, in epoch milliseconds; 0 when never.
     */
    public static long getTimestamp(ItemStack itemStack) {
        CompoundTag tag = getTag(itemStack);
        // A stack with custom data but no "ts" entry also reads as 0.
        return tag != null ? tag.getLongOr("ts", 0L) : 0L;
    }

    /**
     * The mod's data kept with the player, as the loader stores it.
     */
    public static CompoundTag getPersistentData(Player player) {
        // The loader decides where this data lives, so this goes through the platform.
        return Platform.getInstance().getPersistentData(player);
    }
}
