// Stand-in for Minecraft's player inventory menu: 0 the crafting result, 1-4 the crafting grid, 5-8 armor, 9-35 the inventory, 36-44 the hotbar, 45 the offhand.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;


/**
 * Unlike Minecraft's menu, slot 0 is a plain slot over the same five-stack crafting container, so
 * no crafting result is ever computed.
 */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        NonNullList<ItemStack> craftingItems = NonNullList.withSize(5, ItemStack.EMPTY);
        Container crafting = new Container() {
            @Override
            public int getContainerSize() {
                return craftingItems.size();
            }

            @Override
            public ItemStack getItem(int slot) {
                return craftingItems.get(slot);
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                craftingItems.set(slot, stack);
            }
        };
        for (int i = 0; i < 5; i++) {
            addSlot(new Slot(crafting, i, 0, 0));
        }
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        }
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i, 8 + i * 18, 142));
        }
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }
}
