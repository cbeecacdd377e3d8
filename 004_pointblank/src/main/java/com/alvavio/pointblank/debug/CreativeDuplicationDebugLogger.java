/*
 * Writes trace lines about gun item stacks, switched on by JVM system properties that are read
 * once when the class loads. Callers pass a phase label and a printf-style message to log. log
 * first checks shouldTrace, then renders the stack with describeStack, which adds the sorted map
 * of selected attachments built by describeSelectedAttachments. Tracing stays off unless
 * pointblank.debug.creativedupe is "true". An optional filter substring limits it to items whose
 * registry key contains that text.
 */
package com.alvavio.pointblank.debug;

import com.geckolib.animatable.GeoItem;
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

public final class CreativeDuplicationDebugLogger {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Boolean.parseBoolean accepts "true" in any case; any other value, or a missing property,
     * leaves tracing disabled.
     */
    private static final boolean ENABLED = Boolean.parseBoolean(System.getProperty("pointblank.debug.creativedupe", "false"));
    /**
     * Lowercased once here so that the match in shouldTrace ignores case; an empty string means no
     * filtering.
     */
    private static final String FILTER = System.getProperty("pointblank.debug.creativedupe.filter", "").toLowerCase(Locale.ROOT);

    private CreativeDuplicationDebugLogger() {
    }

    public static boolean shouldTrace(@Nullable ItemStack stack) {
        // Only non-empty GunItem stacks get past this check; null stacks and other items return
        // false before the registry lookup.
        if (!ENABLED || stack == null || stack.isEmpty() || !(stack.getItem() instanceof GunItem)) {
            return false;
        }

        if (FILTER.isEmpty()) {
            return true;
        }

        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The whole "namespace:path" string is searched, so the filter can match on the namespace
        // as well as the path.
        return key != null && key.toString().toLowerCase(Locale.ROOT).contains(FILTER);
    }

    public static void log(String phase, @Nullable ItemStack stack, String message, Object... args) {
        if (!shouldTrace(stack)) {
            return;
        }

        // The message is formatted with String.format and % specifiers, not the {} placeholders of
        // the log template, and only after the gate has passed.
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
        // Non-gun stacks report stateId=null; items that are not GeoItems get Long.MAX_VALUE,
        // which the format below prints as "unassigned".
        UUID stateId = stack.getItem() instanceof GunItem ? GunItem.getItemStackId(stack) : null;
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
            describeSelectedAttachments(stack));
    }

    private static String describeSelectedAttachments(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "{}";
        }

        CompoundTag tag = MiscUtil.getTag(stack);
        // A missing tag or a missing "sa" entry both produce "{}", the same result as an empty
        // stack.
        if (tag == null || !tag.contains("sa")) {
            return "{}";
        }

        CompoundTag selectedTag = tag.getCompound("sa").orElse(null);
        if (selectedTag == null) {
            return "{}";
        }

        NavigableMap<String, String> selected = new TreeMap<>();
        // Checks every AttachmentCategory and keeps only those that have a string under the
        // category's name; the TreeMap sorts the keys, so the printed order is the same on every
        // call.
        for (AttachmentCategory category : AttachmentCategory.values()) {
            selectedTag.getString(category.getName()).ifPresent(value -> selected.put(category.getName(), value));
        }
        return selected.toString();
    }
}
