// Stand-in for Fabric API's packet sender of a connection; the mod sends through the NetworkService instead.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Fabric's sender can send packets; this one has no methods.
 */
public interface PacketSender {
}
