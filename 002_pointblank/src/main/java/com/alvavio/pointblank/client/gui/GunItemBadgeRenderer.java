/*
 * Draws a small akimbo badge over a gun item's slot when that stack has dual wielding enabled: a
 * dark 6-by-6 box with a gold one-pixel border and a half-scale letter A inside.
 */
package com.alvavio.pointblank.client.gui;

import com.alvavio.pointblank.item.GunItem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public final class GunItemBadgeRenderer {

    private static final int BACKGROUND_COLOR = 0xD9141820;
    private static final int BORDER_COLOR = 0xFFF4C44E;
    private static final int TEXT_COLOR = 0xFFFFF1B8;

    private GunItemBadgeRenderer() {
    }

    /**
     * Returns without drawing for empty stacks, items that are not GunItem, and guns whose
     * isDualWieldingEnabled is false for this stack.
     */
    public static void renderAkimboBadge(GuiGraphics graphics, Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof GunItem gunItem) || !gunItem.isDualWieldingEnabled(stack)) {
            return;
        }

        // The box covers x+10 to x+16 and y to y+6; for x 20 and y 30 that is 30 to 36 on both
        // axes.
        int left = x + 10;
        int top = y;
        int right = x + 16;
        int bottom = y + 6;

        graphics.m_280509_(left, top, right, bottom, BACKGROUND_COLOR);
        // Four one-pixel strips, top, left, right and bottom, are drawn over the fill to form the
        // border.
        graphics.m_280509_(left, top, right, top + 1, BORDER_COLOR);
        graphics.m_280509_(left, top, left + 1, bottom, BORDER_COLOR);
        graphics.m_280509_(right - 1, top, right, bottom, BORDER_COLOR);
        graphics.m_280509_(left, bottom - 1, right, bottom, BORDER_COLOR);

        // The translate and scale apply only between the paired calls on m_280168_(), so drawing
        // after the badge is not affected; the letter starts one pixel inside the border at z 200.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(left + 1.0f, top + 1.0f, 200.0f);
        graphics.m_280168_().m_85841_(0.5f, 0.5f, 1f);
        graphics.m_280056_(font, "A", 0, 0, TEXT_COLOR, false);
        graphics.m_280168_().m_85849_();
    }
}
