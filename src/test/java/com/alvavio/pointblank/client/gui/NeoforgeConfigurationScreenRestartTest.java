/*
 * Runs the Fabric restart test's screen changes under the NeoForge host, then checks that a new
 * JVM on the same folder loads them.
 */
package com.alvavio.pointblank.client.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.neoforged.fml.NeoforgeHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoforgeConfigurationScreenRestartTest {
    @TempDir
    Path gameDir;

    @Test
    void optionsChangedOnTheScreenAreSavedToTheNeoforgeConfigFileAndReadBackOnRestart() throws Exception {
        NeoforgeHost.start(gameDir);
        ConfigurationScreenRestartTest.toggleGoreAndCycleCrosshair(gameDir);

        // The restarted host prints the values of the loaded spec.
        String restarted = ConfigurationScreenRestartTest.restart(NeoforgeHost.class, gameDir);
        // The crosshair appears unquoted here, unlike the quoted value the Fabric test expects.
        assertTrue(restarted.contains("goreEnabled = false") && restarted.contains("crosshair = VANILLA"), restarted);
    }
}
