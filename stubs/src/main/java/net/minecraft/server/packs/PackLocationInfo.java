// Stand-in for Minecraft's pack location info.
package net.minecraft.server.packs;

import net.minecraft.network.chat.Component;


public record PackLocationInfo(String id, Component title) {
}
