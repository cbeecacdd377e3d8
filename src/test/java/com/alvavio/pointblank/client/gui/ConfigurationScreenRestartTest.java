package com.alvavio.pointblank.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.Config;
import com.alvavio.pointblank.Platform;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.FabricHost;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationScreenRestartTest {
    @TempDir
    Path gameDir;

    @Test
    void optionsChangedOnTheScreenAreInTheFabricConfigFileAndReadBackOnRestart() throws Exception {
        FabricHost.start(gameDir);
        String stored = toggleGoreAndCycleCrosshair(gameDir);
        // An unknown option is refused, and the next line's exact comparison shows it leaves the
        // file untouched.
        assertFalse(Platform.getInstance().setCommonConfigValue("noSuchOption", true));
        assertEquals(stored, Files.readString(gameDir.resolve("config/pointblank-common.toml")));

        // The restart writes the file back with the values it read.
        String restarted = restart(FabricHost.class, gameDir);
        // The Fabric file keeps the enum quoted, as "VANILLA". The message argument prints the
        // child's whole output if this fails.
        assertTrue(restarted.contains("goreEnabled = false") && restarted.contains("crosshair = \"VANILLA\""), restarted);
    }

    /** Turns Gore off and moves Crosshair on to Vanilla on the screen; returns the config file. */
    static String toggleGoreAndCycleCrosshair(Path gameDir) throws Exception {
        Minecraft.getInstance().setScreen(new ConfigurationScreen(null));
        // Precondition: Gore starts on in a fresh game folder, so one click turns it off.
        assertTrue(Config.goreEnabled);
        Screens.click("Gore");
        Screens.click("Crosshair");
        // No Done or save button is pressed, so each click must already have written the file.
        String stored = Files.readString(gameDir.resolve("config/pointblank-common.toml"));
        assertTrue(stored.contains("goreEnabled = false") && stored.contains("crosshair = \"VANILLA\""), stored);
        return stored;
    }

    /** Runs the example host in a new JVM on the same game folder, as a restart of the game; returns what it printed. */
    static String restart(Class<?> host, Path gameDir) throws Exception {
        // Uses the same java binary and classpath as this JVM, with the host class as main and the
        // game folder as its only argument.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), host.getName(), gameDir.toString())
                .redirectErrorStream(true).start();
        // Read all output before waitFor, so the child cannot block on a full pipe. Stderr is
        // merged in, so stack traces show up here.
        String printed = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test and shows what the child printed.
        assertEquals(0, process.waitFor(), printed);
        return printed;
    }
}
