// Stand-in for Minecraft's point of interest types: which block state belongs to which type.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;


import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiTypes {
    /**
     * Nothing reads this map here; Minecraft's forState looks states up in it.
     */
    private static final Map<BlockState, Holder<PoiType>> TYPE_BY_STATE = new HashMap<>();

    private PoiTypes() {
    }

    @Deprecated
    public static void registerBlockStates(Holder<PoiType> type, Set<BlockState> states) {
        for (BlockState state : states) {
            if (TYPE_BY_STATE.put(state, type) != null) {
                throw new IllegalStateException("Point of interest defined twice for " + state);
            }
        }
    }
}
