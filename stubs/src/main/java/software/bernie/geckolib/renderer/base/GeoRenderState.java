// Stand-in for GeckoLib 5's render state: the data a render pass carries, by ticket.
package software.bernie.geckolib.renderer.base;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public class GeoRenderState {
    private final Map<DataTicket<?>, Object> data = new HashMap<>();

    public <D> void addGeckolibData(DataTicket<D> ticket, D value) {
        data.put(ticket, value);
    }

    /** Null when the pass carries no value for the ticket. */
    @SuppressWarnings("unchecked")
    public <D> D getGeckolibData(DataTicket<D> ticket) {
        return (D) data.get(ticket);
    }

    /** The animatable's age in ticks, 0 when the pass carries none. */
    public double getAnimatableAge() {
        Double age = getGeckolibData(DataTickets.TICK);
        return age != null ? age : 0;
    }
}
