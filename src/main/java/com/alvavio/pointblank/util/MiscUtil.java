package com.alvavio.pointblank.util;

import com.alvavio.pointblank.Platform;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class MiscUtil {
    private MiscUtil() {
    }

    public static boolean isClientSide(Entity entity) {
        return entity.level().isClientSide();
    }

    /**
     * The mod's data kept with the player, as the loader stores it.
     */
    public static CompoundTag getPersistentData(Player player) {
        return Platform.getInstance().getPersistentData(player);
    }
}
