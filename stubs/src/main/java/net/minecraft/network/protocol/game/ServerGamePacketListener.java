// Stand-in for Minecraft's server side of the game protocol.
package net.minecraft.network.protocol.game;

public interface ServerGamePacketListener {
}
