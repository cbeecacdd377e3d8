// Stand-in for Minecraft's creative inventory screen (shown here over the player's inventory menu).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;


public class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public CreativeModeInventoryScreen(LocalPlayer player) {
        super(player.inventoryMenu, player.getInventory(), Component.literal(""));
    }

    /**
     * Draws nothing; the game's screen draws its tab background here.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }
}
