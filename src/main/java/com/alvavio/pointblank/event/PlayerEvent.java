/*
 * Base for events about one player, who is fixed at construction and read through getEntity. The
 * nested classes stand for a harvest check, a login, a dimension change and a respawn. Of these,
 * only HarvestCheck holds mutable state: canHarvest starts at the value passed to the constructor,
 * and listeners may overwrite it.
 */
package com.alvavio.pointblank.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class PlayerEvent extends CustomEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    public static class HarvestCheck extends PlayerEvent {
        private final BlockState state;
        private boolean canHarvest;

        public HarvestCheck(Player player, BlockState state, boolean canHarvest) {
            super(player);
            this.state = state;
            this.canHarvest = canHarvest;
        }

        public BlockState getTargetBlock() {
            return state;
        }

        public boolean canHarvest() {
            return canHarvest;
        }

        /**
         * Each call replaces the flag, so the last listener to call this decides what canHarvest
         * returns afterwards.
         */
        public void setCanHarvest(boolean success) {
            this.canHarvest = success;
        }
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        public PlayerChangedDimensionEvent(Player player) {
            super(player);
        }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(Player player) {
            super(player);
        }
    }
}
