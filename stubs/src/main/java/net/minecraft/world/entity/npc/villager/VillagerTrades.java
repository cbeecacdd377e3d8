// Stand-in for Minecraft's villager trades.
package net.minecraft.world.entity.npc.villager;

public final class VillagerTrades {
    private VillagerTrades() {
    }

    public interface ItemListing {
    }
}
