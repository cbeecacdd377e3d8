// Stand-in for Minecraft's player inventory: 36 item slots (0-8 the hotbar), then the equipment slots, 36-39 armor and 40 the offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;


public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    private static final int SELECTION_SIZE = 9;

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    private final NonNullList<ItemStack> equipment = NonNullList.withSize(5, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (!isHotbarSlot(slot)) {
            throw new IllegalArgumentException("Invalid selected slot");
        }
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    /** Stand-in only: what the player's tick does each game tick, for the item slots and the offhand. */
    public void tick() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).inventoryTick(player.level(), player, i == selected ? EquipmentSlot.MAINHAND : null);
        }
        getItem(SLOT_OFFHAND).inventoryTick(player.level(), player, EquipmentSlot.OFFHAND);
    }

    @Override
    public int getContainerSize() {
        return items.size() + equipment.size();
    }

    /** Slots past the equipment give the empty stack. */
    @Override
    public ItemStack getItem(int slot) {
        if (slot < items.size()) {
            return items.get(slot);
        }
        return slot < getContainerSize() ? equipment.get(slot - items.size()) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) {
            items.set(slot, stack);
        } else if (slot < getContainerSize()) {
            equipment.set(slot - items.size(), stack);
        }
    }
}
