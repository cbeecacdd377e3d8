// Stand-in for FML's config events (mod bus).
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;


public abstract class ModConfigEvent extends Event {
    /** Posted once a config's values are read. */
    public static class Loading extends ModConfigEvent {
    }
}
