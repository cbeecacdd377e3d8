/*
 * Runs at the head of the server's creative-slot handler, before its own body reads the incoming
 * stack. When that stack is a GunItem, it reads what the target menu slot holds now and, if
 * GunItem.hasConflictingItemStackId reports a clash, gives the incoming stack a new id.
 */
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

    /**
     * The player whose connection this handler serves.
     */
    @Shadow
    public ServerPlayer player;

    @Inject(method = "handleSetCreativeModeSlot", at = @At("HEAD"))
    private void pointblank$refreshCreativeGunIdentity(ServerboundSetCreativeModeSlotPacket packet, CallbackInfo callbackInfo) {
        // Give a gun placed through the creative inventory a fresh id if its id conflicts with another stack.
        // The handler is entered again on the server thread, so only act there.
        if (!this.player.level().getServer().isSameThread()) {
            return;
        }
        ItemStack incoming = packet.itemStack();
        if (incoming.isEmpty() || !(incoming.getItem() instanceof GunItem)) {
            return;
        }

        ItemStack replaced = ItemStack.EMPTY;
        int slot = packet.slotNum();
        // Slot numbers outside inventoryMenu's slots leave replaced as EMPTY, so the conflict
        // check then has no stack being overwritten.
        if (slot >= 0 && slot < this.player.inventoryMenu.slots.size()) {
            replaced = this.player.inventoryMenu.getSlot(slot).getItem();
        }

        if (GunItem.hasConflictingItemStackId(this.player, incoming, replaced)) {
            GunItem.assignFreshItemStackId(incoming);
        }
    }
}
