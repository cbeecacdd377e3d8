package com.alvavio.pointblank.event;

import net.minecraft.world.entity.player.Player;

public class InputEvent extends CustomEvent {
    /**
     * A use or attack key press; cancelling it stops the interaction.
     */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final Player player;

        /**
         * Holds only the player. The key and hand are not recorded.
         */
        public InteractionKeyMappingTriggered(Player player) {
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }
}
