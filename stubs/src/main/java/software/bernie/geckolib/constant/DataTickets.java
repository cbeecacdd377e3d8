// Stand-in for GeckoLib 5's built-in data tickets.
package software.bernie.geckolib.constant;

import com.google.common.reflect.TypeToken;

import net.minecraft.world.item.ItemDisplayContext;

import software.bernie.geckolib.constant.dataticket.DataTicket;

public final class DataTickets {
    /** The animatable's age in ticks, partial tick included. */
    public static final DataTicket<Double> TICK = DataTicket.create("tick", Double.class, new TypeToken<>() {});
    public static final DataTicket<ItemDisplayContext> ITEM_RENDER_PERSPECTIVE =
            DataTicket.create("item_render_perspective", ItemDisplayContext.class, new TypeToken<>() {});
    public static final DataTicket<Integer> PACKED_LIGHT = DataTicket.create("packed_light", Integer.class, new TypeToken<>() {});

    private DataTickets() {
    }
}
