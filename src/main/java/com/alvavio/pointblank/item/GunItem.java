package com.alvavio.pointblank.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * One of the mod's guns.
 */
public class GunItem extends Item {

    public GunItem(Properties properties) {
        super(properties);
    }

    /**
     * True when the player holds a gun in both the main hand and the offhand; false for no player.
     */
    public static boolean hasGunsInMainAndAltSlots(Player player) {
        return player != null
                && player.getMainHandItem().getItem() instanceof GunItem
                && player.getOffhandItem().getItem() instanceof GunItem;
    }

    /**
     * Builds a gun from an item definition whose type is "gun".
     */
    public static class Builder extends ItemBuilder<Builder> {
    }
}
