/*
 * Opens the settings screens on a Fabric host started in a game folder whose config already lists
 * the mod as a picture-in-picture fallback mod. One test goes from the settings key through each
 * sub-screen and back with Done. The other clicks option buttons and checks both `Config` and the
 * labels. `Config` is static and the folder is shared, so the option values carry over between
 * tests.
 */
package com.alvavio.pointblank.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alvavio.pointblank.ClientBootstrapEventHandler;
import com.alvavio.pointblank.Config;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.FabricHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsScreenTest {
    @TempDir
    static Path gameDir;

    private final Minecraft minecraft = Minecraft.getInstance();

    @BeforeAll
    static void start() throws Exception {
        // The mod itself is listed as a picture-in-picture fallback mod, so the scopes option is locked.
        Files.createDirectories(gameDir.resolve("config"));
        // Written before the host starts, so the value is there when the host reads the config.
        Files.writeString(gameDir.resolve("config/pointblank-common.toml"), "pipFallbackModIds = [\"pointblank\"]\n");
        FabricHost.start(gameDir);
    }

    @Test
    void settingsKeyOpensSettingsScreenWhoseButtonsOpenTheOtherScreensAndDoneReturns() {
        minecraft.setScreen(null);
        // The key is held down, and one client tick later the settings screen is open.
        ClientBootstrapEventHandler.settingsKey.setDown(true);
        FabricHost.tick(1);
        SettingsScreen settings = assertInstanceOf(SettingsScreen.class, minecraft.screen);
        assertEquals("Point Blank Settings", settings.getTitle().getString());

        Screens.click("Configuration...");
        assertInstanceOf(ConfigurationScreen.class, minecraft.screen);
        Screens.click("Done");
        assertSame(settings, minecraft.screen);

        Screens.click("Extension Packs...");
        assertInstanceOf(ExtensionPackScreen.class, minecraft.screen);
        Screens.click("Done");
        assertSame(settings, minecraft.screen);

        Screens.click("Done");
        // Done on the settings screen opened by the key closes to no screen at all.
        assertNull(minecraft.screen);
    }

    @Test
    void togglesChangeConfigAndTheirLabelsButALockedOptionStays() {
        minecraft.setScreen(new ConfigurationScreen(null));
        // Read first, because the starting value depends on what earlier tests left behind.
        boolean gore = Config.goreEnabled;

        Button goreButton = Screens.click("Gore");
        assertEquals(!gore, Config.goreEnabled);
        assertEquals("Gore: " + (gore ? "OFF" : "ON"), goreButton.getMessage().getString());

        Button crosshairButton = Screens.click("Crosshair");
        assertEquals(Config.CrosshairType.VANILLA, Config.crosshairType);
        assertEquals("Crosshair: Vanilla", crosshairButton.getMessage().getString());
        Screens.click("Crosshair");
        Screens.click("Crosshair");
        // Once on `VANILLA`, two more clicks come back to `DEFAULT`, so the crosshair cycle has
        // three values.
        assertEquals(Config.CrosshairType.DEFAULT, Config.crosshairType);

        boolean pipScopes = Config.pipScopesEnabled;
        Button pipButton = Screens.click("Picture-in-Picture Scopes");
        assertEquals(pipScopes, Config.pipScopesEnabled);
        // Locked by the fallback list written at startup: the click changes nothing and the button
        // is disabled.
        assertFalse(pipButton.active);
        assertEquals("Picture-in-Picture Scopes: OFF (locked by another mod)", pipButton.getMessage().getString());
    }
}
