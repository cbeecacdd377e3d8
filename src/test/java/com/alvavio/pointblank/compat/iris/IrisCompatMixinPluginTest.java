/*
 * Reads the Iris mixin config from the test class path and builds the plugin it names. It then
 * checks that the GlDevice mixin in the config's package applies only after Iris is marked as
 * loaded.
 */
package com.alvavio.pointblank.compat.iris;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

class IrisCompatMixinPluginTest {

    @Test
    void thePluginTheIrisConfigNamesAppliesItsMixinsOnlyWithIris() throws Exception {
        JsonObject config;
        try (InputStream in = IrisCompatMixinPluginTest.class.getClassLoader().getResourceAsStream("pointblank.iris.mixins.json")) {
            config = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // The plugin class comes from the config's own plugin field, so the test covers the name
        // written in the config.
        IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(config.get("plugin").getAsString())
                .getConstructor().newInstance();
        String mixin = config.get("package").getAsString() + ".GlDeviceMixin";
        assertFalse(plugin.shouldApplyMixin("com.mojang.blaze3d.opengl.GlDevice", mixin));
        // The same plugin instance is asked again, so its answer must follow the loaded state
        // rather than stay fixed at the first reply.
        FabricLoader.getInstance().setModLoaded("iris", "1.9.0");
        assertTrue(plugin.shouldApplyMixin("com.mojang.blaze3d.opengl.GlDevice", mixin));
    }
}
