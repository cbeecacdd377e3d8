package com.alvavio.pointblank.util;

import net.minecraft.world.entity.Entity;

public final class MiscUtil {
    private MiscUtil() {
    }

    public static boolean isClientSide(Entity entity) {
        return entity.level().isClientSide();
    }
}
