package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.item.ItemExtra;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2371;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1661.class)
public abstract class InventoryMixin {

    @Final
    @Shadow
    public class_1657 field_7546;
    
    @Shadow
    private int field_7545;
    
    @Final
    @Shadow
    private class_2371<class_1799> field_7547;

    @Inject(
        method = "method_7381",
        at = @At("RETURN")
    )
    private void pointblank$clientInventoryTick(CallbackInfo ci) {
        // Client side only: it returns when method_8608 is false.
        class_1937 level = field_7546.method_73183();
        if (!level.method_8608()) {
            return;
        }

        // Walks field_7547 only. The offhand is ticked separately below.
        for (int i = 0; i < field_7547.size(); i++) {
            class_1799 itemStack = field_7547.get(i);
            if (!itemStack.method_7960()) {
                class_1792 item = itemStack.method_7909();
                if (item instanceof ItemExtra) {
                    ItemExtra itemExtra = (ItemExtra) item;
                    boolean isSelected = i == field_7545;
                    // Reference comparison, true only for the very same stack instance.
                    boolean isOffhand = field_7546.method_6079() == itemStack;
                    itemExtra.clientInventoryTick(itemStack, level, field_7546, i, isOffhand, isSelected);
                }
            }
        }

        class_1799 offhandStack = field_7546.method_6079();
        if (!offhandStack.method_7960()) {
            class_1792 offhandItem = offhandStack.method_7909();
            if (offhandItem instanceof ItemExtra) {
                ItemExtra itemExtra = (ItemExtra) offhandItem;
                // Uses the fixed index 40, with isOffhand true and isSelected false.
                itemExtra.clientInventoryTick(offhandStack, level, field_7546, 40, true, false);
            }
        }
    }
}
