// Stand-in for FML's load complete event (mod bus).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;


public class FMLLoadCompleteEvent extends Event {
}
