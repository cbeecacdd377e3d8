package com.alvavio.pointblank.debug;

import com.alvavio.pointblank.item.GunItem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.cache.animation.keyframeevent.SoundKeyframeData;

/** The sound trace's switch and a file its log lines go to; each test class runs in a JVM of its own. */
final class SoundTraceLog {
    private SoundTraceLog() {
    }

    /** Must run before the logger class loads. */
    static Path capture(boolean traceOn) {
        try {
            // The file is deleted when the JVM exits, and each test class reads its own file.
            Path log = Files.createTempFile("soundtrace", ".log");
            log.toFile().deleteOnExit();
            // These are set as properties because they take effect only if set before the logger
            // and log4j's simple logger load. A later call in the same JVM would change nothing.
            System.setProperty("pointblank.debug.soundtrace", Boolean.toString(traceOn));
            // At INFO the trace's lines reach the file rather than being filtered out.
            System.setProperty("org.apache.logging.log4j.simplelog.level", "INFO");
            System.setProperty("org.apache.logging.log4j.simplelog.logFile", log.toString());
            return log;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What a gun's fire animation reports when its sound keyframe is reached. */
    static void logFireKeyframe() {
        // The id pointblank:m4a1 gives the line its gun=m4a1. The numbers and flags are zero and
        // false.
        GunItem gun = new GunItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM,
                Identifier.fromNamespaceAndPath("pointblank", "m4a1"))), 0, 0, 0, 0, false, false);
        // Keyframe at time 2 on locator "muzzle", volume 1, pitch 0.9, animation tick 2.5.
        GunSoundDebugLogger.logAnimationPlayback(gun.getItemName(), "keyframe", "fire_controller",
                new SoundKeyframeData(2, "pointblank:m4a1_fire", "muzzle"), null, 1, 0.9f, null, 2.5);
    }
}
