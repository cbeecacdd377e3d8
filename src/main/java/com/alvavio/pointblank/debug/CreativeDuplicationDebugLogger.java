/*
 * Writes trace lines for gun item stacks to the "pointblank" log. It runs only when the system
 * property pointblank.debug.creativedupe is true, and can be narrowed to items whose registry id
 * contains a filter substring. log checks shouldTrace first, then builds the line with
 * describeStack. describeStack gathers the registry key, count, state UUID, GeckoLib id,
 * timestamp, aiming flag and the selected attachments from the "sa" compound tag.
 */
package com.alvavio.pointblank.debug;

import com.alvavio.pointblank.attachment.AttachmentCategory;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.util.MiscUtil;

import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;

public final class CreativeDuplicationDebugLogger {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Both settings are read once when the class loads, so changing the properties later has no
     * effect.
     */
    private static final boolean ENABLED = Boolean.parseBoolean(System.getProperty("pointblank.debug.creativedupe", "false"));
    /**
     * Lowercased so it matches the lowercased registry id without regard to case; an empty filter
     * admits every gun.
     */
    private static final String FILTER = System.getProperty("pointblank.debug.creativedupe.filter", "").toLowerCase(Locale.ROOT);

    private CreativeDuplicationDebugLogger() {
    }

    public static boolean shouldTrace(@Nullable ItemStack stack) {
        if (!ENABLED || stack == null || stack.isEmpty()) {
            return false;
        }

        if (!(stack.getItem() instanceof GunItem)) {
            return false;
        }

        if (FILTER.isEmpty()) {
            return true;
        }

        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Substring match: for example, the filter "rifle" admits any item whose id text contains
        // "rifle".
        return key != null && key.toString().toLowerCase(Locale.ROOT).contains(FILTER);
    }

    public static void log(String phase, @Nullable ItemStack stack, String message, Object... args) {
        if (!shouldTrace(stack)) {
            return;
        }

        // The message is formatted with String.format only after the gate passes, so it must use
        // %-style placeholders rather than {}.
        LOGGER.info("[creative-dupe] phase={} stack={} {}", phase, describeStack(stack), String.format(Locale.ROOT, message, args));
    }

    public static String describeStack(@Nullable ItemStack stack) {
        if (stack == null) {
            return "null";
        }

        if (stack.isEmpty()) {
            return "empty";
        }

        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        UUID stateId = stack.getItem() instanceof GunItem ? GunItem.getItemStackId(stack) : null;
        // Long.MAX_VALUE marks a non-Geo item and is printed as "unassigned" below.
        long geoId = stack.getItem() instanceof GeoItem ? GeoItem.getId(stack) : Long.MAX_VALUE;
        long timestamp = MiscUtil.getTimestamp(stack);
        boolean aimingEnabled = stack.getItem() instanceof GunItem gunItem && gunItem.isAimingEnabled();

        return String.format(
                Locale.ROOT,
                "%s x%d stateId=%s geoId=%s ts=%d aimingEnabled=%s selected=%s",
                key != null ? key : stack.getItem(),
                stack.getCount(),
                stateId,
                geoId == Long.MAX_VALUE ? "unassigned" : Long.toString(geoId),
                timestamp,
                aimingEnabled,
                describeSelectedAttachments(stack)
        );
    }

    private static String describeSelectedAttachments(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "{}";
        }

        CompoundTag tag = MiscUtil.getTag(stack);
        if (tag == null || !tag.contains("sa")) {
            return "{}";
        }

        CompoundTag selectedTag = tag.getCompound("sa").orElse(null);
        if (selectedTag == null) {
            return "{}";
        }

        // A TreeMap sorts entries by category name, so the output order stays the same from call
        // to call.
        NavigableMap<String, String> selected = new TreeMap<>();
        for (AttachmentCategory category : AttachmentCategory.values()) {
            // Categories with no string entry under their name are left out of the map.
            selectedTag.getString(category.getName()).ifPresent(value -> selected.put(category.getName(), value));
        }

        return selected.toString();
    }
}
