/*
 * Gives items a per-tick client callback by hooking the return of Inventory.tick, and does nothing
 * on the server. Each non-empty main-inventory stack whose item implements ItemExtra gets
 * clientInventoryTick with its slot index and whether that index is the selected one. After that,
 * the offhand stack gets one more call with the offhand slot index.
 */
package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.item.ItemExtra;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Inventory.class)
public abstract class InventoryMixin {

    @Final
    @Shadow
    public Player player;
    
    @Shadow
    private int selected;
    
    /**
     * The loop walks only this list. The offhand stack is reached through player.getOffhandItem
     * instead.
     */
    @Final
    @Shadow
    private NonNullList<ItemStack> items;

    @Inject(
        method = "tick",
        at = @At("RETURN")
    )
    private void pointblank$clientInventoryTick(CallbackInfo ci) {
        // Client side only: it returns when isClientSide is false.
        Level level = player.level();
        if (!level.isClientSide()) {
            return;
        }

        // Walks items only. The offhand is ticked separately below.
        for (int i = 0; i < items.size(); i++) {
            ItemStack itemStack = items.get(i);
            if (!itemStack.isEmpty()) {
                Item item = itemStack.getItem();
                if (item instanceof ItemExtra) {
                    ItemExtra itemExtra = (ItemExtra) item;
                    // selected is a single index, so at most one slot is flagged. For example,
                    // selected 2 marks only i == 2.
                    boolean isSelected = i == selected;
                    // This is an identity check. A stack that merely equals the offhand item, but
                    // is a different object, still yields false.
                    boolean isOffhand = player.getOffhandItem() == itemStack;
                    itemExtra.clientInventoryTick(itemStack, level, player, i, isOffhand, isSelected);
                }
            }
        }

        ItemStack offhandStack = player.getOffhandItem();
        if (!offhandStack.isEmpty()) {
            Item offhandItem = offhandStack.getItem();
            if (offhandItem instanceof ItemExtra) {
                ItemExtra itemExtra = (ItemExtra) offhandItem;
                // Uses the offhand slot index, with isOffhand true and isSelected false.
                itemExtra.clientInventoryTick(offhandStack, level, player, Inventory.SLOT_OFFHAND, true, false);
            }
        }
    }
}
