/*
 * Draws a small "A" badge over the top-right corner of an item slot, but only for a non-empty
 * GunItem stack whose isDualWieldingEnabled() is true. Any other stack returns before drawing
 * anything.
 */
package com.alvavio.pointblank.client.gui;

import com.alvavio.pointblank.item.GunItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public final class GunItemBadgeRenderer {
    private static final int BADGE_BACKGROUND_COLOR = 0xD9141820;
    private static final int BADGE_BORDER_COLOR = 0xFFF4C44E;
    private static final int BADGE_TEXT_COLOR = 0xFFFFF1B8;
    private static final float BADGE_TEXT_SCALE = 0.5f;
    private static final String BADGE_TEXT = "A";

    private GunItemBadgeRenderer() {
    }

    /**
     * For a slot at (x, y), the badge fills the 6×6 square from x + 10 to x + 16 and y to y + 6.
     * Four fills then draw a 1 px border on each side.
     */
    public static void renderAkimboBadge(GuiGraphics guiGraphics, Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty() || !(stack.getItem() instanceof GunItem gunItem)) {
            return;
        }
        if (!gunItem.isDualWieldingEnabled()) {
            return;
        }

        Minecraft.getInstance();

        int border = 1;

        // Small badge in the top-right corner of the item slot
        int badgeMinX = x + 10;
        int badgeMinY = y;
        int badgeMaxX = x + 16;
        int badgeMaxY = y + 6;

        guiGraphics.fill(badgeMinX, badgeMinY, badgeMaxX, badgeMaxY, BADGE_BACKGROUND_COLOR);
        guiGraphics.fill(badgeMinX, badgeMinY, badgeMaxX, badgeMinY + border, BADGE_BORDER_COLOR);
        guiGraphics.fill(badgeMinX, badgeMinY, badgeMinX + border, badgeMaxY, BADGE_BORDER_COLOR);
        guiGraphics.fill(badgeMaxX - border, badgeMinY, badgeMaxX, badgeMaxY, BADGE_BORDER_COLOR);
        guiGraphics.fill(badgeMinX, badgeMaxY - border, badgeMaxX, badgeMaxY, BADGE_BORDER_COLOR);

        // The push/pop pair keeps the 1 px inset and half-size text scale from affecting later
        // drawing.
        guiGraphics.pose().pushMatrix();
        guiGraphics.pose().translate(badgeMinX + 1.0F, badgeMinY + 1.0F);
        guiGraphics.pose().scale(BADGE_TEXT_SCALE, BADGE_TEXT_SCALE);
        guiGraphics.drawString(font, BADGE_TEXT, 0, 0, BADGE_TEXT_COLOR, false);
        guiGraphics.pose().popMatrix();
    }
}
