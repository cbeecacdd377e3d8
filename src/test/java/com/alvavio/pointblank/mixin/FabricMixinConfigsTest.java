/*
 * Starts the Fabric host and reads the "mixins" list from the metadata it returns. Each named
 * config is opened from the classpath, and fully qualified class names are gathered from its
 * "mixins", "client" and "server" arrays. The test checks that the render type and render target
 * mixins are among them and that every name can be found as a class.
 */
package com.alvavio.pointblank.mixin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.FabricHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricMixinConfigsTest {
    @TempDir
    Path gameDir;

    @Test
    void fabricLoadsTheRenderTypeAndRenderTargetMixinsAndEveryListedMixinResolves() throws Exception {
        JsonObject metadata = FabricHost.start(gameDir);

        ClassLoader loader = FabricMixinConfigsTest.class.getClassLoader();
        List<String> mixins = new ArrayList<>();
        for (JsonElement configName : metadata.getAsJsonArray("mixins")) {
            JsonObject config;
            try (InputStream in = loader.getResourceAsStream(configName.getAsString())) {
                // A listed config that is missing from the classpath fails here, with its name as
                // the message.
                assertNotNull(in, configName.getAsString());
                config = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            // A config may leave out any of the three arrays, so a missing one is skipped.
            for (String side : List.of("mixins", "client", "server")) {
                JsonArray names = config.getAsJsonArray(side);
                if (names != null) {
                    // Entries are relative to the config's "package" and are joined to it with a
                    // dot.
                    names.forEach(name -> mixins.add(config.get("package").getAsString() + "." + name.getAsString()));
                }
            }
        }
        assertTrue(mixins.containsAll(List.of(RenderTypeMixin.class.getName(), RenderTargetMixin.class.getName())));
        for (String mixin : mixins) {
            // Initialisation is off, so each class is only looked up and not run. A missing one
            // throws ClassNotFoundException and fails the test.
            Class.forName(mixin, false, loader);
        }
    }
}
