/*
 * Base for tick events. Each carries a Phase, so one listener can tell the START of a tick from
 * its END. ClientTickEvent adds nothing, RenderTickEvent adds the frame's delta tracker, and
 * PlayerTickEvent adds the player being ticked. The base constructor is protected, so code outside
 * this package builds these events through the subclasses.
 */
package com.alvavio.pointblank.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.world.entity.player.Player;

public class TickEvent extends CustomEvent {
    public enum Phase {
        START,
        END
    }

    private final Phase phase;

    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    public Phase getPhase() {
        return phase;
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }

    public static class RenderTickEvent extends TickEvent {
        private final DeltaTracker deltaTracker;

        /**
         * The phase comes last here, unlike PlayerTickEvent, which likewise takes its own data
         * first.
         */
        public RenderTickEvent(DeltaTracker deltaTracker, Phase phase) {
            super(phase);
            this.deltaTracker = deltaTracker;
        }

        public DeltaTracker getDeltaTracker() {
            return deltaTracker;
        }
    }

    public static class PlayerTickEvent extends TickEvent {
        private final Player player;

        public PlayerTickEvent(Player player, Phase phase) {
            super(phase);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }
}
