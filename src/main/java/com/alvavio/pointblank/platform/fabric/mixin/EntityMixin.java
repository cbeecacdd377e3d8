/*
 * Gives every Entity an extra CompoundTag through PersistentDataSupport, created only when first
 * asked for. The tag is added to the entity's saved output when it holds anything and read back
 * when the entity loads. The key, POINT_BLANK_DATA, comes from PersistentDataSupport.
 */
package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.platform.fabric.PersistentDataSupport;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public class EntityMixin implements PersistentDataSupport {
    
    // Saved and loaded with the entity under "PointBlankData"
    @Unique
    private CompoundTag pointblankPersistentData;

    @Override
    public CompoundTag getPointBlankPersistentData() {
        // Creating the tag on demand means callers always get a non-null tag to write into, while
        // entities that are never given data carry none.
        if (pointblankPersistentData == null) {
            pointblankPersistentData = new CompoundTag();
        }
        return pointblankPersistentData;
    }

    @Inject(method = "saveWithoutId", at = @At("TAIL"))
    public void onSaveWithoutId(ValueOutput data, CallbackInfo ci) {
        // Nothing is written while the tag was never created or isEmpty holds; a copy
        // result is stored, not the live tag.
        if (pointblankPersistentData != null && !pointblankPersistentData.isEmpty()) {
            // Storing a copy means later changes to the live tag do not reach what this save
            // wrote.
            data.store(POINT_BLANK_DATA, CompoundTag.CODEC, this.pointblankPersistentData.copy());
        }
    }

    @Inject(method = "load", at = @At("TAIL"))
    public void onLoad(ValueInput data, CallbackInfo ci) {
        // With no such entry in the saved data the field keeps its current value rather than being
        // cleared. When the entry is present, the decoded tag replaces the field.
        data.read(POINT_BLANK_DATA, CompoundTag.CODEC).ifPresent(tag -> this.pointblankPersistentData = tag);
    }
}
