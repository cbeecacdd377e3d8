// Stand-in for Minecraft's pack metadata section type.
package net.minecraft.server.packs.metadata;

public record MetadataSectionType<T>(String name) {
}
