// Stand-in for Minecraft's pack.mcmeta "pack" section.
package net.minecraft.server.packs.metadata.pack;

import net.minecraft.network.chat.Component;


public record PackMetadataSection(Component description) {
}
