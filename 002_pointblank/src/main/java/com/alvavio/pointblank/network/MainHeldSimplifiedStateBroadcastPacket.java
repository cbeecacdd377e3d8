/*
 * Carries a gun's simplified fire state from the server to other clients, naming the holder by an
 * int id and the gun by a stack UUID. decode rebuilds the packet with only the id. handle, on the
 * client work queue inside ClientEventHandler.runSyncTick, looks the player up in the client
 * level, finds the hand whose stack id matches, and pushes the state into that gun's
 * GunClientState. Packets whose owner is the player from ClientUtil.getClientPlayer are ignored.
 */
package com.alvavio.pointblank.network;

import com.alvavio.pointblank.client.ClientEventHandler;
import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.util.ClientUtil;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

import software.bernie.geckolib.util.ClientUtils;

public class MainHeldSimplifiedStateBroadcastPacket {

    protected Player owner;

    protected int ownerEntityId;

    protected UUID stateId;

    protected GunClientState.FireState simplifiedState;

    public MainHeldSimplifiedStateBroadcastPacket() {
    }

    public MainHeldSimplifiedStateBroadcastPacket(Player owner, UUID stateId, GunClientState.FireState simplifiedState) {
        this.owner = owner;
        // With no owner, -1 is stored, and encode sends it because owner stays null.
        this.ownerEntityId = owner != null ? owner.m_19879_(): -1;
        this.stateId = stateId;
        this.simplifiedState = simplifiedState;
    }

    /**
     * Used by decode, which has only the numeric id; owner stays null until handle resolves it.
     */
    MainHeldSimplifiedStateBroadcastPacket(int ownerEntityId, UUID stateId, GunClientState.FireState simplifiedState) {
        this.ownerEntityId = ownerEntityId;
        this.stateId = stateId;
        this.simplifiedState = simplifiedState;
    }

    /**
     * The write order (id, UUID, state ordinal) must match decode's reads; a live owner wins over
     * the stored id.
     */
    public static <T extends MainHeldSimplifiedStateBroadcastPacket> void encode(T packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.owner != null ? packet.owner.m_19879_(): packet.ownerEntityId);
        buffer.m_130077_(packet.stateId);
        buffer.writeInt(packet.simplifiedState.ordinal());
    }

    public static MainHeldSimplifiedStateBroadcastPacket decode(FriendlyByteBuf buffer) {
        int ownerEntityId = buffer.readInt();
        UUID stateId = buffer.m_130259_();
        // The state travels as its ordinal, so both sides need the same FireState constant order;
        // an index outside values() throws ArrayIndexOutOfBoundsException.
        GunClientState.FireState fireState = GunClientState.FireState.values()[buffer.readInt()];
        return new MainHeldSimplifiedStateBroadcastPacket(ownerEntityId, stateId, fireState);
    }

    public static <T extends MainHeldSimplifiedStateBroadcastPacket> void handle(T packet, Supplier<NetworkEvent.Context> ctx) {
    	ctx.get().enqueueWork(() -> {

            ClientEventHandler.runSyncTick(() -> {
            	// The owner is resolved by id in the client level; a missing entity or a
            	// non-player leaves owner null and the update is dropped.
            	if(packet.owner == null && ClientUtils.getLevel() != null) {
            		Entity entity = ClientUtils.getLevel().m_6815_(packet.ownerEntityId);
            		packet.owner = entity instanceof Player ? (Player)entity : null;
            	}
            	if(packet.owner != null && packet.stateId != null && packet.owner != ClientUtil.getClientPlayer()) {
            		GunItem.OperableGunContext context = resolveHeldContext(packet.owner, packet.stateId);
	                GunClientState otherPlayerClientState = context != null
                            ? GunClientState.getState(
                                    packet.owner,
                                    context.itemStack(),
                                    context.slotIndex(),
                                    context.offhand())
                            : null;

	                if(otherPlayerClientState != null) {
	                	otherPlayerClientState.setSimplifiedState(packet.simplifiedState);
	                }

            	}
            });
        });
        // Marked handled at once, while the queued work runs later.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Returns the main or offhand context whose stack id equals stateId, or null when neither
     * matches or both do, since the target gun would then be ambiguous.
     */
    private static GunItem.OperableGunContext resolveHeldContext(Player player, UUID stateId) {
        GunItem.OperableGunContext result = null;
        GunItem.OperableGunContext main = GunItem.resolveMainHandGunContext(player);
        GunItem.OperableGunContext offhand = GunItem.resolveOffhandGunContext(player);
        if (main != null && stateId.equals(GunItem.getItemStackId(main.itemStack()))) {
            result = main;
        }
        if (offhand != null && stateId.equals(GunItem.getItemStackId(offhand.itemStack()))) {
            if (result != null) {
                return null;
            }
            result = offhand;
        }
        return result;
    }
}
