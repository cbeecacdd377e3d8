// Stand-in for GeckoLib 5's animatable item: a stack's animatable id, given on the server, and the hook that gives the item's render provider.
package software.bernie.geckolib.animatable;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;


public interface GeoItem extends GeoAnimatable {
    /** Where GeckoLib keeps a stack's animatable id (GeckoLib holds this component in its constants). */
    DataComponentType<Long> STACK_ANIMATABLE_ID_COMPONENT = new DataComponentType<>() {
    };
    /** Stand-in only: the next id to give; GeckoLib keeps it in the world's saved data, here one count serves every world. */
    AtomicLong NEXT_ID = new AtomicLong();

    /** The stack's animatable id, or Long.MAX_VALUE when none is assigned. */
    static long getId(ItemStack stack) {
        Long id = stack.get(STACK_ANIMATABLE_ID_COMPONENT);
        return id != null ? id : Long.MAX_VALUE;
    }

    /** The stack's animatable id, first giving the stack a fresh one when it has none. */
    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        Long id = stack.get(STACK_ANIMATABLE_ID_COMPONENT);
        if (id == null) {
            id = NEXT_ID.getAndIncrement();
            stack.set(STACK_ANIMATABLE_ID_COMPONENT, id);
        }
        return id;
    }

    /** Called once on the client; an item with a renderer of its own gives the provider of it. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
