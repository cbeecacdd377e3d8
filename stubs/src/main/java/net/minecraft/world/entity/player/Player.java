// Stand-in for Minecraft's player: its inventory and inventory menu; its hands are the inventory's selected slot and offhand slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;


public class Player extends Avatar {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);

    public Player(Level level) {
        super(level);
    }

    public boolean isLocalPlayer() {
        return false;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    public ItemStack getOffhandItem() {
        return inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    /** Right-handed, as the default options are. */
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    /** The item swap is always complete: no attack cooldown runs here. */
    public float getItemSwapScale(float partialTick) {
        return 1.0F;
    }
}
