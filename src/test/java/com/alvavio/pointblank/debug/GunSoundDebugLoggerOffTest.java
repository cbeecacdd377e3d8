/*
 * With the sound trace switched off before anything logs, a gun's fire keyframe writes nothing,
 * and the captured log stays empty.
 */
package com.alvavio.pointblank.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class GunSoundDebugLoggerOffTest {
    private static final Path LOG = SoundTraceLog.capture(false);

    @Test
    void nothingIsLoggedWhileTheTraceIsOff() throws Exception {
        SoundTraceLog.logFireKeyframe();
        assertEquals("", Files.readString(LOG));
    }
}
