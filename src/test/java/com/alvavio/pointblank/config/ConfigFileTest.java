/*
 * Writes a config file holding an unreadable boolean, an out-of-range refresh rate, a lowercase
 * enum name and a list of fallback mod ids. It then starts the host and checks both the values
 * that were read and the file as it was written back.
 */
package com.alvavio.pointblank.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.Config;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.FabricHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest {
    @TempDir
    Path gameDir;

    @Test
    void badValuesKeepTheirDefaultsAndGoodOnesAreRead() throws Exception {
        Path configFile = gameDir.resolve("config/pointblank-common.toml");
        Files.createDirectories(configFile.getParent());
        Files.writeString(configFile, """
                goreEnabled = maybe
                pipScopeRefreshRate = 99
                crosshair = "vanilla"
                pipFallbackModIds = ["pointblank"]
                """);

        FabricHost.start(gameDir);

        // "maybe" is not a boolean, so the default of true stays and is written back.
        assertTrue(Config.goreEnabled);
        assertEquals(Config.CrosshairType.VANILLA, Config.crosshairType);
        // The listed mod is loaded, so the picture-in-picture fallback is forced.
        assertTrue(Config.pipFallbackModDetected);
        String written = Files.readString(configFile);
        assertTrue(written.contains("goreEnabled = true"));
        // 99 is out of range, so the default of 2 is written in its place.
        assertTrue(written.contains("pipScopeRefreshRate = 2"));
        // The lowercase "vanilla" is read as VANILLA and written back in upper case.
        assertTrue(written.contains("crosshair = \"VANILLA\""));
    }
}
