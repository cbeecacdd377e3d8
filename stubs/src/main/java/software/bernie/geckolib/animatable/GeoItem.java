// Stand-in for GeckoLib 5's animatable item: a stack's animatable id.
package software.bernie.geckolib.animatable;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;


public interface GeoItem extends GeoAnimatable {
    /** Where GeckoLib keeps a stack's animatable id (GeckoLib holds this component in its constants). */
    DataComponentType<Long> STACK_ANIMATABLE_ID_COMPONENT = new DataComponentType<>() {
    };

    /** The stack's animatable id, or Long.MAX_VALUE when none is assigned. */
    static long getId(ItemStack stack) {
        Long id = stack.get(STACK_ANIMATABLE_ID_COMPONENT);
        return id != null ? id : Long.MAX_VALUE;
    }
}
