// Stand-in for Minecraft's first-person item renderer.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.item.ItemStack;


public class ItemInHandRenderer {
    private ItemModelResolver itemModelResolver;
    private ItemStack mainHandItem;
    private float mainHandHeight;
    private float oMainHandHeight;
}
