// Stand-in for Minecraft's client options: the key mappings the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;


public class Options {
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", InputConstants.Type.KEYSYM, InputConstants.KEY_F, KeyMapping.Category.INVENTORY);
}
