// Stand-in for Minecraft's item renderer: draws nothing here.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
