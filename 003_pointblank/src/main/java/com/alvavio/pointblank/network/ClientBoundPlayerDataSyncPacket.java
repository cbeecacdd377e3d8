package com.alvavio.pointblank.network;

import com.alvavio.pointblank.NetworkService;
import com.alvavio.pointblank.registry.ItemRegistry;
import com.alvavio.pointblank.util.ClientUtil;
import com.alvavio.pointblank.util.MiscUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2540;

/**
 * Sync player's persistent data from the server
 */
public class ClientBoundPlayerDataSyncPacket {

	private class_2487 playerData;
	private List<Integer> enabledItems;

	public ClientBoundPlayerDataSyncPacket(class_2487 playerData, List<Integer> enabledItems) {
		this.playerData = playerData;
		this.enabledItems = enabledItems;
	}

	public ClientBoundPlayerDataSyncPacket() {}

	public class_2487 getPlayerData() {
		return this.playerData;
	}

	/**
	 * Reads fields in the order encode writes them: the compound, an int count, then that many int
	 * ids. Both methods must change together.
	 */
	public static ClientBoundPlayerDataSyncPacket decode(class_2540 buf) {
		ClientBoundPlayerDataSyncPacket packet = new ClientBoundPlayerDataSyncPacket();
		packet.playerData = buf.method_10798();
		int itemCount = buf.readInt();
		packet.enabledItems = new ArrayList<Integer>();
		for(int i = 0; i < itemCount; i++) {
			packet.enabledItems.add(buf.readInt());
		}
		return packet;
	}

	/**
	 * Write order must mirror decode exactly, or later fields are read out of step.
	 */
	public static void encode(ClientBoundPlayerDataSyncPacket packet, class_2540 buf) {
		buf.method_10794(packet.playerData);
		buf.method_53002(packet.enabledItems.size());
		for(int itemId: packet.enabledItems) {
			buf.method_53002(itemId);
		}
	}

	public static void handle(ClientBoundPlayerDataSyncPacket packet, NetworkService.MessageContext ctx) {
		// The work is queued for later, while the packet is marked handled straight away.
		ctx.enqueueWork(() -> {
			class_1657 player = ClientUtil.getClientPlayer();
			// Only the attachment slot mapping key is copied to the client. If the key is absent,
			// the client's existing mapping is left as it was.
			packet.playerData.method_10562("pointblank:attachmentSlotMapping").ifPresent(serverSlotMapping -> {
				class_2487 persistentPlayerData = MiscUtil.getPersistentData(player);
				persistentPlayerData.method_10566("pointblank:attachmentSlotMapping", serverSlotMapping);
			});

			// Runs whether or not the mapping was present.
			ItemRegistry.ITEMS.syncEnabledItems(packet.enabledItems);
		});
		ctx.setPacketHandled(true);
	}
}
