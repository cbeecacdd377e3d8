// Stand-in for Minecraft's villager trade offer.
package net.minecraft.world.item.trading;

public class MerchantOffer {
}
