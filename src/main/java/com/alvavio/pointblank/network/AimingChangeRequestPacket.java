package com.alvavio.pointblank.network;

import com.alvavio.pointblank.NetworkService;
import com.alvavio.pointblank.item.GunItem;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Tells the server that the player started or stopped aiming with the gun in an inventory slot.
 */
public class AimingChangeRequestPacket {
    private final UUID stateId;
    private final int slotIndex;
    private final boolean isAiming;

    public AimingChangeRequestPacket(UUID stateId, int slotIndex, boolean isAiming) {
        this.stateId = stateId;
        this.slotIndex = slotIndex;
        this.isAiming = isAiming;
    }

    /**
     * Writes the UUID, the int slot and then the boolean, which is the order decode reads.
     */
    public static void encode(AimingChangeRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeUUID(packet.stateId);
        buf.writeInt(packet.slotIndex);
        buf.writeBoolean(packet.isAiming);
    }

    public static AimingChangeRequestPacket decode(FriendlyByteBuf buf) {
        return new AimingChangeRequestPacket(buf.readUUID(), buf.readInt(), buf.readBoolean());
    }

    /**
     * Applies the change only to the gun the request names: the slot must still hold a gun with
     * that id. A gun without aiming never aims.
     */
    public static void handle(AimingChangeRequestPacket packet, NetworkService.MessageContext ctx) {
        // The change runs as queued work, and a request with no sender is dropped.
        ctx.enqueueWork(() -> {
            Player player = ctx.getSender();
            if (player == null) {
                return;
            }
            Inventory inventory = player.getInventory();
            // The slot index comes from the client. The id check below keeps a request from
            // changing a different gun that has since moved into that slot.
            ItemStack itemStack = inventory.getItem(packet.slotIndex);
            if (itemStack.getItem() instanceof GunItem gunItem && packet.stateId.equals(GunItem.getItemStackId(itemStack))) {
                // A request to stop aiming always sets false, and a request to start also needs
                // the gun to allow it.
                GunItem.setAiming(itemStack, packet.isAiming && gunItem.isAimingEnabled());
            }
        });
        ctx.setPacketHandled(true);
    }
}
