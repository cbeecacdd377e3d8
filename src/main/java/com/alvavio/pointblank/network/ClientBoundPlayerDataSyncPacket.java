/*
 * Carries a player data compound and a list of integer item ids from the server to the client.
 * encode writes the compound, an int count, then each id, and decode must read them back in that
 * same order. handle copies the attachment slot mapping into the client player's persistent data,
 * if the compound has one, and then passes the ids to the item registry.
 */
package com.alvavio.pointblank.network;

import com.alvavio.pointblank.NetworkService;
import com.alvavio.pointblank.registry.ItemRegistry;
import com.alvavio.pointblank.util.ClientUtil;
import com.alvavio.pointblank.util.MiscUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

/**
 * Sync player's persistent data from the server
 */
public class ClientBoundPlayerDataSyncPacket {

	private CompoundTag playerData;
	private List<Integer> enabledItems;

	public ClientBoundPlayerDataSyncPacket(CompoundTag playerData, List<Integer> enabledItems) {
		this.playerData = playerData;
		this.enabledItems = enabledItems;
	}

	/**
	 * Used only by decode, which assigns both fields right after construction.
	 */
	public ClientBoundPlayerDataSyncPacket() {}

	public CompoundTag getPlayerData() {
		return this.playerData;
	}

	public static ClientBoundPlayerDataSyncPacket decode(FriendlyByteBuf buf) {
		ClientBoundPlayerDataSyncPacket packet = new ClientBoundPlayerDataSyncPacket();
		packet.playerData = buf.readNbt();
		// The count prefix sizes the loop, so an empty list is written as 0 and decodes to an
		// empty list.
		int itemCount = buf.readInt();
		packet.enabledItems = new ArrayList<Integer>();
		for(int i = 0; i < itemCount; i++) {
			packet.enabledItems.add(buf.readInt());
		}
		return packet;
	}

	public static void encode(ClientBoundPlayerDataSyncPacket packet, FriendlyByteBuf buf) {
		buf.writeNbt(packet.playerData);
		buf.writeInt(packet.enabledItems.size());
		for(int itemId: packet.enabledItems) {
			buf.writeInt(itemId);
		}
	}

	public static void handle(ClientBoundPlayerDataSyncPacket packet, NetworkService.MessageContext ctx) {
		ctx.enqueueWork(() -> {
			Player player = ClientUtil.getClientPlayer();
			// If the key is absent, the client keeps its existing mapping unchanged rather than
			// clearing it.
			packet.playerData.getCompound("pointblank:attachmentSlotMapping").ifPresent(serverSlotMapping -> {
				CompoundTag persistentPlayerData = MiscUtil.getPersistentData(player);
				persistentPlayerData.put("pointblank:attachmentSlotMapping", serverSlotMapping);
			});

			// This runs whether or not a slot mapping was present.
			ItemRegistry.ITEMS.syncEnabledItems(packet.enabledItems);
		});
		// The packet is marked handled at once, while the queued work runs later.
		ctx.setPacketHandled(true);
	}
}
