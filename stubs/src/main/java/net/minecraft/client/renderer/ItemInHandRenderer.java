// Stand-in for Minecraft's first-person item renderer: the fields the mod's mixins and accessors name; it draws nothing here.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.item.ItemStack;


public class ItemInHandRenderer {
    private Minecraft minecraft;
    private ItemModelResolver itemModelResolver;
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offHandItem = ItemStack.EMPTY;
    private float mainHandHeight;
    private float oMainHandHeight;
    private float offHandHeight;
    private float oOffHandHeight;
}
