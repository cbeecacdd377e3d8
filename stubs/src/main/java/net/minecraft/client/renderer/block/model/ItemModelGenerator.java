// Stand-in for Minecraft's generator of flat item models.
package net.minecraft.client.renderer.block.model;

public class ItemModelGenerator {
}
