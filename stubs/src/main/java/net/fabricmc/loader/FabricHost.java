// Stand-in for the Fabric Loader's launcher: an example host that starts the mod as Fabric would.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

/**
 * Reads fabric.mod.json from the classpath, creates the "main" then the "client" entrypoints it
 * names and calls them, as the loader does, then runs a few client ticks.
 * Run with the game folder as the argument.
 */
public final class FabricHost {
    private FabricHost() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run/fabric");
        JsonObject metadata = start(gameDir);
        tick(3);
        System.out.println("Started " + metadata.get("id").getAsString() + " on Fabric in " + gameDir.toAbsolutePath());
        for (Registry<?> registry : new Registry<?>[] {BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK,
                BuiltInRegistries.RECIPE_TYPE, BuiltInRegistries.RECIPE_SERIALIZER, BuiltInRegistries.SOUND_EVENT}) {
            printEntries(registry);
        }
        PayloadTypeRegistry.playC2S().getTypes().forEach(type -> System.out.println("payload to server: " + type.id()));
        PayloadTypeRegistry.playS2C().getTypes().forEach(type -> System.out.println("payload to client: " + type.id()));
        for (KeyMapping keyMapping : KeyMappingHelper.getKeyMappings()) {
            System.out.println("key mapping: " + keyMapping.getName());
        }
        try (Stream<Path> files = Files.list(FabricLoader.getInstance().getConfigDir())) {
            for (Path file : files.toList()) {
                System.out.println("config file " + file.getFileName() + ":");
                System.out.print(Files.readString(file));
            }
        }
    }

    /**
     * Sets up the loader for a client in this game folder and calls the entrypoints.
     */
    public static JsonObject start(Path gameDir) throws Exception {
        // The game's own items are registered before any mod starts.
        MethodHandles.lookup().ensureInitialized(Items.class);
        FabricLoader.getInstance().setUp(EnvType.CLIENT, gameDir);
        JsonObject metadata;
        try (InputStream in = FabricHost.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IOException("fabric.mod.json is not on the classpath");
            }
            metadata = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        FabricLoader.getInstance().setModLoaded(metadata.get("id").getAsString(), metadata.get("version").getAsString());
        JsonObject entrypoints = metadata.getAsJsonObject("entrypoints");
        // Fabric Loader also takes an entrypoint written as an object with a value, and a missing
        // main or client list. Here each entry must be a class name string, and both lists must be
        // present.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name)).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
        return metadata;
    }

    /**
     * Runs client ticks: the queued work, then the start tick callbacks, the open screen's tick
     * and the end tick callbacks.
     */
    public static void tick(int count) {
        Minecraft client = Minecraft.getInstance();
        for (int i = 0; i < count; i++) {
            client.runPendingTasks();
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
            if (client.screen != null) {
                client.screen.tick();
            }
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    private static Object create(JsonElement className) throws ReflectiveOperationException {
        return Class.forName(className.getAsString()).getConstructor().newInstance();
    }

    private static void printEntries(Registry<?> registry) {
        for (Object value : registry) {
            @SuppressWarnings("unchecked")
            Identifier id = ((Registry<Object>) registry).getKey(value);
            // The game's own entries are not the mod's.
            if (!id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)) {
                System.out.println(registry.key().identifier().getPath() + ": " + id);
            }
        }
    }
}
