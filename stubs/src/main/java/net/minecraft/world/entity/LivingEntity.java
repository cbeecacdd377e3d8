// Stand-in for Minecraft's living entity: it holds nothing; a player holds what its inventory does.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;


public class LivingEntity extends Entity {
    public LivingEntity(Level level) {
        super(level);
    }

    public ItemStack getMainHandItem() {
        return ItemStack.EMPTY;
    }

    public ItemStack getOffhandItem() {
        return ItemStack.EMPTY;
    }
}
