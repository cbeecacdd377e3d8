package com.alvavio.pointblank.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * The screen where a gun's attachments are managed. Container screens hand it each slot before the
 * slot's item is drawn.
 */
public class AttachmentManagerScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    /**
     * Passes the menu, inventory and title straight to the container screen.
     */
    public AttachmentManagerScreen(AbstractContainerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * Draws what belongs under the slot's item; nothing yet, until the screen's slot decorations
     * join.
     */
    public void beforeRenderingSlot(GuiGraphics guiGraphics, Slot slot) {
    }

    /**
     * Draws nothing, so this screen shows no background texture of its own behind the slots.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }
}
