package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.item.GunItem;

import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {

    @Shadow
    public ServerPlayer f_9743_;

    /**
     * Runs at the head, before the vanilla handler applies the packet, so the slot still holds the
     * stack that is about to be replaced.
     */
    @Inject(method = "handleSetCreativeModeSlot", at = @At("HEAD"))
    private void pointblank$refreshCreativeGunIdentity(ServerboundSetCreativeModeSlotPacket packet, CallbackInfo callbackInfo) {
        // Give a gun placed through the creative inventory a fresh id if its id conflicts with another stack.
        ItemStack incoming = packet.m_134564_();
        if (incoming.m_41619_() || !(incoming.m_41720_() instanceof GunItem)) {
            return;
        }

        ItemStack replaced = ItemStack.f_41583_;
        int slot = packet.m_134561_();
        // Slot indices outside the menu's slot list, such as negative ones, keep the fallback
        // stack instead of throwing.
        if (slot >= 0 && slot < this.f_9743_.f_36095_.f_38839_.size()) {
            replaced = this.f_9743_.f_36095_.m_38853_(slot).m_7993_();
        }

        if (GunItem.hasConflictingItemStackId(this.f_9743_, incoming, replaced)) {
            GunItem.assignFreshItemStackId(incoming);
        }
    }
}
