/*
 * Lets a player object expose its own compound tag of persistent mod data, read through
 * getPersistentData.
 */
package com.alvavio.pointblank.platform.fabric;

import net.minecraft.nbt.CompoundTag;

public interface PersistentDataSupport {
    public static final String POINT_BLANK_DATA = "PointBlankData";
    public static final String PERSISTED_NBT_TAG = "PointBlankPlayerPersisted";
    
    CompoundTag getPointBlankPersistentData();
}
