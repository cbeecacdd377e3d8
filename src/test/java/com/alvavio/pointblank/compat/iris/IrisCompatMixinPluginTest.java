package com.alvavio.pointblank.compat.iris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.compat.iris.mixin.IrisCompatMixinPlugin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

class IrisCompatMixinPluginTest {

    @Test
    void theIrisMixinsApplyOnlyWithIrisAndFabricMetadataNamesTheirConfig() throws Exception {
        IrisCompatMixinPlugin plugin = new IrisCompatMixinPlugin();
        String mixin = "com.alvavio.pointblank.compat.iris.mixin.GlDeviceMixin";
        assertFalse(plugin.shouldApplyMixin("com.mojang.blaze3d.opengl.GlDevice", mixin));
        FabricLoader.getInstance().setModLoaded("iris", "1.9.0");
        assertTrue(plugin.shouldApplyMixin("com.mojang.blaze3d.opengl.GlDevice", mixin));

        assertTrue(json("fabric.mod.json").getAsJsonArray("mixins").toString().contains("\"pointblank.iris.mixins.json\""));
        JsonObject config = json("pointblank.iris.mixins.json");
        assertEquals(IrisCompatMixinPlugin.class.getName(), config.get("plugin").getAsString());
        List<String> mixins = config.getAsJsonArray("client").asList().stream().map(e -> e.getAsString()).toList();
        assertEquals(List.of("FinalPassRendererMixin", "GlDeviceMixin", "GlFramebufferMixin", "IrisRenderingPipelineMixin",
                "RenderTargetsMixin"), mixins);
        for (String name : mixins) {
            Class.forName(config.get("package").getAsString() + "." + name);
        }
    }

    private static JsonObject json(String resource) throws Exception {
        try (InputStream in = IrisCompatMixinPluginTest.class.getClassLoader().getResourceAsStream(resource)) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
