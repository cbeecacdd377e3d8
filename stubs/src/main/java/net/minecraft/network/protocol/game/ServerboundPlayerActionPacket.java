// Stand-in for Minecraft's player action packet (only the swap-hands action here).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;


public class ServerboundPlayerActionPacket implements Packet<ServerGamePacketListener> {
    private final Action action;
    private final BlockPos pos;
    private final Direction direction;

    public ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) {
        this.action = action;
        this.pos = pos;
        this.direction = direction;
    }

    /** Stand-in only: what the server reads. */
    public Action getAction() {
        return action;
    }

    public enum Action {
        SWAP_ITEM_WITH_OFFHAND
    }
}
