package com.alvavio.pointblank.debug;

import com.alvavio.pointblank.attachment.AttachmentCategory;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.util.MiscUtil;

import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;

public final class CreativeDuplicationDebugLogger {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * These flags are read once, when the class loads, so changing the system properties later has
     * no effect until restart.
     */
    private static final boolean ENABLED = Boolean.parseBoolean(System.getProperty("pointblank.debug.creativedupe", "false"));
    private static final String FILTER = System.getProperty("pointblank.debug.creativedupe.filter", "").toLowerCase(Locale.ROOT);

    private CreativeDuplicationDebugLogger() {
    }

    /**
     * Only non-empty gun stacks are ever traced. An empty filter traces every gun; otherwise the
     * lowercased filter must appear anywhere in the item's registry id.
     */
    public static boolean shouldTrace(@Nullable class_1799 stack) {
        if (!ENABLED || stack == null || stack.method_7960()) {
            return false;
        }

        if (!(stack.method_7909() instanceof GunItem)) {
            return false;
        }

        if (FILTER.isEmpty()) {
            return true;
        }

        class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
        return key != null && key.toString().toLowerCase(Locale.ROOT).contains(FILTER);
    }

    public static void log(String phase, @Nullable class_1799 stack, String message, Object... args) {
        if (!shouldTrace(stack)) {
            return;
        }

        // Formatting happens only after the trace check, so disabled tracing costs nothing beyond
        // that check. The message takes String.format specifiers such as %s, not {} placeholders.
        LOGGER.info("[creative-dupe] phase={} stack={} {}", phase, describeStack(stack), String.format(Locale.ROOT, message, args));
    }

    public static String describeStack(@Nullable class_1799 stack) {
        if (stack == null) {
            return "null";
        }

        if (stack.method_7960()) {
            return "empty";
        }

        class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
        UUID stateId = stack.method_7909() instanceof GunItem ? GunItem.getItemStackId(stack) : null;
        // Long.MAX_VALUE marks a stack with no geo id, and is printed as "unassigned".
        long geoId = stack.method_7909() instanceof GeoItem ? GeoItem.getId(stack) : Long.MAX_VALUE;
        long timestamp = MiscUtil.getTimestamp(stack);
        boolean aimingEnabled = stack.method_7909() instanceof GunItem gunItem && gunItem.isAimingEnabled();

        return String.format(
                Locale.ROOT,
                "%s x%d stateId=%s geoId=%s ts=%d aimingEnabled=%s selected=%s",
                key != null ? key : stack.method_7909(),
                stack.method_7947(),
                stateId,
                geoId == Long.MAX_VALUE ? "unassigned" : Long.toString(geoId),
                timestamp,
                aimingEnabled,
                describeSelectedAttachments(stack)
        );
    }

    private static String describeSelectedAttachments(@Nullable class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return "{}";
        }

        class_2487 tag = MiscUtil.getTag(stack);
        if (tag == null || !tag.method_10545("sa")) {
            return "{}";
        }

        class_2487 selectedTag = tag.method_10562("sa").orElse(null);
        if (selectedTag == null) {
            return "{}";
        }

        // A TreeMap keeps categories sorted by name, so two stacks' output can be compared line by
        // line. Categories without a string entry are left out.
        NavigableMap<String, String> selected = new TreeMap<>();
        for (AttachmentCategory category : AttachmentCategory.values()) {
            selectedTag.method_10558(category.getName()).ifPresent(value -> selected.put(category.getName(), value));
        }

        return selected.toString();
    }
}
