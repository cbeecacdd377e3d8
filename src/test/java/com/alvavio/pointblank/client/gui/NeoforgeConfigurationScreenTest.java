package com.alvavio.pointblank.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alvavio.pointblank.Config;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.NeoforgeHost;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoforgeConfigurationScreenTest {
    @TempDir
    Path gameDir;

    @Test
    void togglesOnTheScreenLandInTheNeoforgeConfig() throws Exception {
        ModConfigSpec spec = NeoforgeHost.start(gameDir).container().getConfigs().get(0).getSpec();
        Minecraft.getInstance().setScreen(new ConfigurationScreen(null));
        boolean gore = Config.goreEnabled;

        Screens.click("Gore");
        Screens.click("Crosshair");

        assertEquals(!gore, spec.getValues().get("goreEnabled").get());
        assertEquals(Config.CrosshairType.VANILLA, spec.getValues().get("crosshair").get());
    }
}
