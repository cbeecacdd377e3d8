// Stand-in for Minecraft's item model resolver.
package net.minecraft.client.renderer.item;

public class ItemModelResolver {
}
