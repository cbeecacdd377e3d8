// Stand-in for NeoForge's living entity drops event (game bus).
package net.neoforged.neoforge.event.entity.living;

import java.util.Collection;


import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * This event is not cancellable here and carries no damage source, unlike NeoForge's drops event.
 */
public class LivingDropsEvent extends LivingEvent {
    private final Collection<ItemEntity> drops;

    public LivingDropsEvent(LivingEntity entity, Collection<ItemEntity> drops) {
        super(entity);
        this.drops = drops;
    }

    public Collection<ItemEntity> getDrops() {
        return drops;
    }
}
