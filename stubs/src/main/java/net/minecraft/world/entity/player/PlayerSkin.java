// Stand-in for Minecraft's player skin: the body texture the mod draws arms with.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public record PlayerSkin(ClientAsset.Texture body) {
}
