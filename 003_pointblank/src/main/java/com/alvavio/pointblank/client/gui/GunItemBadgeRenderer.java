package com.alvavio.pointblank.client.gui;

import com.alvavio.pointblank.item.GunItem;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class GunItemBadgeRenderer {
    private static final int BADGE_BACKGROUND_COLOR = 0xD9141820;
    private static final int BADGE_BORDER_COLOR = 0xFFF4C44E;
    private static final int BADGE_TEXT_COLOR = 0xFFFFF1B8;
    private static final float BADGE_TEXT_SCALE = 0.5f;
    private static final String BADGE_TEXT = "A";

    private GunItemBadgeRenderer() {
    }

    public static void renderAkimboBadge(class_332 guiGraphics, class_327 font, class_1799 stack, int x, int y) {
        // Only non-empty stacks holding a gun with dual wielding turned on get the badge. Every
        // other stack draws nothing.
        if (stack.method_7960() || !(stack.method_7909() instanceof GunItem gunItem)) {
            return;
        }
        if (!gunItem.isDualWieldingEnabled()) {
            return;
        }

        class_310.method_1551();

        int border = 1;

        // Small badge in the top-right corner of the item slot
        int badgeMinX = x + 10;
        int badgeMinY = y;
        int badgeMaxX = x + 16;
        int badgeMaxY = y + 6;

        guiGraphics.method_25294(badgeMinX, badgeMinY, badgeMaxX, badgeMaxY, BADGE_BACKGROUND_COLOR);
        // The four 1 px strips drawn over the background form the border.
        guiGraphics.method_25294(badgeMinX, badgeMinY, badgeMaxX, badgeMinY + border, BADGE_BORDER_COLOR);
        guiGraphics.method_25294(badgeMinX, badgeMinY, badgeMinX + border, badgeMaxY, BADGE_BORDER_COLOR);
        guiGraphics.method_25294(badgeMaxX - border, badgeMinY, badgeMaxX, badgeMaxY, BADGE_BORDER_COLOR);
        guiGraphics.method_25294(badgeMinX, badgeMaxY - border, badgeMaxX, badgeMaxY, BADGE_BORDER_COLOR);

        // Push and pop keep the translate and half-scale from affecting anything drawn later.
        guiGraphics.method_51448().pushMatrix();
        // The text starts 1 px inside the border.
        guiGraphics.method_51448().translate(badgeMinX + 1.0F, badgeMinY + 1.0F);
        guiGraphics.method_51448().scale(BADGE_TEXT_SCALE, BADGE_TEXT_SCALE);
        guiGraphics.method_51433(font, BADGE_TEXT, 0, 0, BADGE_TEXT_COLOR, false);
        guiGraphics.method_51448().popMatrix();
    }
}
