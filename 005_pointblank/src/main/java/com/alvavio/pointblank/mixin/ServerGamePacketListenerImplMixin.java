/*
 * Before the server handles a creative-mode slot packet carrying a GunItem, compares the incoming
 * stack with the stack currently in the target slot. When GunItem.hasConflictingItemStackId
 * reports a clash, the incoming stack gets a fresh item stack id.
 */
package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.item.GunItem;

import net.minecraft.class_1799;
import net.minecraft.class_2873;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public abstract class ServerGamePacketListenerImplMixin {

    @Shadow
    public class_3222 field_14140;

    @Inject(method = "handleSetCreativeModeSlot", at = @At("HEAD"))
    private void pointblank$refreshCreativeGunIdentity(class_2873 packet, CallbackInfo callbackInfo) {
        class_1799 incoming = packet.comp_2610();
        if (incoming.method_7960() || !(incoming.method_7909() instanceof GunItem)) {
            return;
        }

        // Slot numbers out of range, including negative ones, are compared against
        // class_1799.field_8037 and no slot is read.
        class_1799 replaced = class_1799.field_8037;
        int slot = packet.comp_2609();
        if (slot >= 0 && slot < this.field_14140.field_7498.field_7761.size()) {
            replaced = this.field_14140.field_7498.method_7611(slot).method_7677();
        }

        if (GunItem.hasConflictingItemStackId(this.field_14140, incoming, replaced)) {
            // Injected at HEAD, so the new id is assigned before the vanilla handler body runs.
            GunItem.assignFreshItemStackId(incoming);
        }
    }
}
