// Stand-in for NeoForge's input events (game bus).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;


public abstract class InputEvent extends Event {
    /** A use, attack or pick key press; cancelling it stops the interaction. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private boolean swingHand = true;

        public void setSwingHand(boolean value) {
            swingHand = value;
        }

        /** Stand-in only: whether the hand still swings. */
        public boolean shouldSwingHand() {
            return swingHand;
        }
    }
}
