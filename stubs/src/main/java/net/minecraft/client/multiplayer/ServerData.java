// Stand-in for Minecraft's entry of a multiplayer server.
package net.minecraft.client.multiplayer;

public class ServerData {
}
