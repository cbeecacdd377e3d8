/*
 * With the sound trace switched on, logging the m4a1's fire keyframe writes a line naming the gun,
 * controller, sound, times, locator, volume and pitch.
 */
package com.alvavio.pointblank.debug;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class GunSoundDebugLoggerTest {
    /**
     * Being a static field, it is set while the class initialises, before the test method runs.
     */
    private static final Path LOG = SoundTraceLog.capture(true);

    @Test
    void aSoundKeyframeOfAGunIsLoggedWhileTheTraceIsOn() throws Exception {
        SoundTraceLog.logFireKeyframe();
        assertTrue(Files.readString(LOG).contains("[gun-sound] gun=m4a1 phase=keyframe controller=fire_controller resolved=false"
                + " sound=pointblank:m4a1_fire keyframeTime=2.000 animationTick=2.500 locator=muzzle volume=1.000 pitch=0.900 player=null"));
    }
}
