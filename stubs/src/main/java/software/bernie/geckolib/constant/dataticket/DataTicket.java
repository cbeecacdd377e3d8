// Stand-in for GeckoLib 5's key of a value passed through a render state: equal by id and type.
package software.bernie.geckolib.constant.dataticket;

import com.google.common.reflect.TypeToken;

public record DataTicket<D>(String id, Class<? extends D> objectType) {
    public static <D> DataTicket<D> create(String id, Class<? extends D> objectType) {
        return new DataTicket<>(id, objectType);
    }

    public static <D> DataTicket<D> create(String id, Class<? extends D> objectType, TypeToken<D> typeToken) {
        return new DataTicket<>(id, objectType);
    }
}
