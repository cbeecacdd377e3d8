package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.platform.fabric.PersistentDataSupport;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public class EntityMixin implements PersistentDataSupport {
    
    // Saved and loaded with the entity under "PointBlankData"
    @Unique
    private class_2487 pointblankPersistentData;

    @Override
    public class_2487 getPointBlankPersistentData() {
        if (pointblankPersistentData == null) {
            pointblankPersistentData = new class_2487();
        }
        return pointblankPersistentData;
    }

    @Inject(method = "method_5647", at = @At("TAIL"))
    public void onSaveWithoutId(class_11372 data, CallbackInfo ci) {
        // Nothing is written while the tag was never created or method_33133 holds; a method_10553
        // result is stored, not the live tag.
        if (pointblankPersistentData != null && !pointblankPersistentData.method_33133()) {
            data.method_71468("PointBlankData", class_2487.field_25128, this.pointblankPersistentData.method_10553());
        }
    }

    /**
     * At TAIL, after the entity's own loading. With no "PointBlankData" entry the field keeps its
     * current value rather than being cleared.
     */
    @Inject(method = "method_5651", at = @At("TAIL"))
    public void onLoad(class_11368 data, CallbackInfo ci) {
        data.method_71426("PointBlankData", class_2487.field_25128).ifPresent(tag -> this.pointblankPersistentData = tag);
    }
}
