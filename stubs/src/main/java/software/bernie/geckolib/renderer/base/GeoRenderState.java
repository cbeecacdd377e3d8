// Stand-in for GeckoLib 5's render state: the data a render pass carries, by ticket; Impl is the plain one items render with.
package software.bernie.geckolib.renderer.base;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public interface GeoRenderState {
    Map<DataTicket<?>, Object> getDataMap();

    default <D> void addGeckolibData(DataTicket<D> ticket, D value) {
        getDataMap().put(ticket, value);
    }

    /** Null when the pass carries no value for the ticket. */
    @SuppressWarnings("unchecked")
    default <D> D getGeckolibData(DataTicket<D> ticket) {
        return (D) getDataMap().get(ticket);
    }

    /** The animatable's age in ticks, 0 when the pass carries none. */
    default double getAnimatableAge() {
        Double age = getGeckolibData(DataTickets.TICK);
        return age != null ? age : 0;
    }

    class Impl implements GeoRenderState {
        private final Map<DataTicket<?>, Object> dataMap = new HashMap<>();

        @Override
        public Map<DataTicket<?>, Object> getDataMap() {
            return dataMap;
        }
    }
}
