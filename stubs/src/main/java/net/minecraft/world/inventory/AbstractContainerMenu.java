// Stand-in for Minecraft's container menu: its slots by menu index.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;


public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }
}
