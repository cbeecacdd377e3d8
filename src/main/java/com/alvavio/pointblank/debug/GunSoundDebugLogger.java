/*
 * Logs gun sounds when pointblank.debug.soundtrace is true, covering both direct playback calls
 * and sounds fired by animation keyframes. The filter is matched case-insensitively against the
 * gun's getItemName value, not against a registry key. The ItemStack overload of shouldTrace
 * reduces to the name overload, so both logging entry points share one enable flag and one filter.
 * describeSound, describePlayer and fmt render values, with numbers shown to three decimals under
 * Locale.ROOT.
 */
package com.alvavio.pointblank.debug;

import software.bernie.geckolib.cache.animation.keyframeevent.SoundKeyframeData;
import com.alvavio.pointblank.item.GunItem;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class GunSoundDebugLogger {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    private static final boolean ENABLED = Boolean.parseBoolean(System.getProperty("pointblank.debug.soundtrace", "false"));
    private static final String FILTER = System.getProperty("pointblank.debug.soundtrace.filter", "").toLowerCase(Locale.ROOT);

    private GunSoundDebugLogger() {
    }

    public static boolean shouldTrace(@Nullable String gunName) {
        // Null or blank names are rejected even when no filter is set.
        if (!ENABLED || gunName == null || gunName.isBlank()) {
            return false;
        }

        // Example: the filter "ak", lowercased when read, matches the name "AK47" because the name
        // is lowercased too.
        return FILTER.isEmpty() || gunName.toLowerCase(Locale.ROOT).contains(FILTER);
    }

    public static boolean shouldTrace(@Nullable ItemStack stack) {
        if (!ENABLED || stack == null || stack.isEmpty() || !(stack.getItem() instanceof GunItem gunItem)) {
            return false;
        }

        return shouldTrace(gunItem.getItemName());
    }

    public static void logDirectPlayback(
        @Nullable ItemStack stack,
        String phase,
        String api,
        @Nullable SoundEvent soundEvent,
        float volume,
        float pitch,
        @Nullable Player player
    ) {
        // The instanceof pattern binds gunItem for the log line; shouldTrace repeats the stack
        // checks and applies the enable flag and the filter.
        if (stack == null || !(stack.getItem() instanceof GunItem gunItem) || !shouldTrace(stack)) {
            return;
        }

        LOGGER.info(
            "[gun-sound] gun={} phase={} api={} resolved={} sound={} volume={} pitch={} player={}",
            gunItem.getItemName(),
            phase,
            api,
            soundEvent != null,
            describeSound(soundEvent),
            fmt(volume),
            fmt(pitch),
            describePlayer(player)
        );
    }

    public static void logAnimationPlayback(
        @Nullable String gunName,
        String phase,
        String controllerName,
        SoundKeyframeData keyframeData,
        @Nullable SoundEvent soundEvent,
        float volume,
        float pitch,
        @Nullable Player player,
        double animationTick
    ) {
        if (!shouldTrace(gunName)) {
            return;
        }

        LOGGER.info(
            "[gun-sound] gun={} phase={} controller={} resolved={} sound={} keyframeTime={} animationTick={} locator={} volume={} pitch={} player={}",
            gunName,
            phase,
            controllerName,
            soundEvent != null,
            soundEvent != null ? describeSound(soundEvent) : keyframeData.getSound(),
            fmt(keyframeData.getTime()),
            fmt(animationTick),
            keyframeData.getLocatorName(),
            fmt(volume),
            fmt(pitch),
            describePlayer(player)
        );
    }

    private static String describeSound(@Nullable SoundEvent soundEvent) {
        if (soundEvent == null) {
            return "null";
        }

        // Uses the registry id when there is one; unregistered events fall back to their toString.
        Identifier key = BuiltInRegistries.SOUND_EVENT.getKey(soundEvent);
        return key != null ? key.toString() : soundEvent.toString();
    }

    private static String describePlayer(@Nullable Player player) {
        if (player == null) {
            return "null";
        }

        // The runtime class's simple name shows which Player subclass made the call, and tickCount
        // lets lines from the same tick be grouped.
        return String.format(
            Locale.ROOT,
            "%s@tick=%d pos=(%.3f,%.3f,%.3f)",
            player.getClass().getSimpleName(),
            player.tickCount,
            player.getX(),
            player.getY(),
            player.getZ()
        );
    }

    private static String fmt(double value) {
        // Example: 0.5 prints as "0.500"; Locale.ROOT keeps a dot as the decimal separator
        // whatever the default locale is.
        return String.format(Locale.ROOT, "%.3f", value);
    }
}
