// Stand-in for FML's mod loader: an example host that starts the mod as NeoForge would.
package net.neoforged.fml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Reads META-INF/neoforge.mods.toml from the classpath, finds the class marked @Mod with the mod's
 * id in the folder that holds the file, and constructs it with the mod's container active, as a
 * client. Then it fires the mod-bus events (registries, config load after each config is read
 * from the game folder's config folder, common and client setup, key mappings, renderers, payload
 * handlers, load complete) and runs a few client ticks on the game bus. Run with the game folder
 * as the argument.
 */
public final class NeoforgeHost {
    private static final List<Registry<?>> REGISTRIES = List.of(BuiltInRegistries.BLOCK,
            BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB,
            BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.ITEM,
            BuiltInRegistries.MENU, BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.POINT_OF_INTEREST_TYPE,
            BuiltInRegistries.RECIPE_SERIALIZER, BuiltInRegistries.RECIPE_TYPE, BuiltInRegistries.SOUND_EVENT,
            BuiltInRegistries.VILLAGER_PROFESSION);

    private NeoforgeHost() {
    }

    /** What the start left: the mod's container and the registration events it answered. */
    public record Started(ModContainer container, List<String> mixinConfigs, RegisterKeyMappingsEvent keyMappings,
            RegisterPayloadHandlersEvent payloads) {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run/neoforge");
        Started started = start(gameDir);
        tick(3);
        System.out.println("Started " + started.container().getModId() + " on NeoForge in " + gameDir.toAbsolutePath());
        started.mixinConfigs().forEach(config -> System.out.println("mixin config: " + config));
        for (Registry<?> registry : REGISTRIES) {
            printEntries(registry);
        }
        for (PayloadRegistrar registrar : started.payloads().getRegistrars()) {
            registrar.getToServer().keySet().forEach(type -> System.out.println("payload to server: " + type.id()));
            registrar.getToClient().keySet().forEach(type -> System.out.println("payload to client: " + type.id()));
        }
        for (KeyMapping keyMapping : started.keyMappings().getKeyMappings()) {
            System.out.println("key mapping: " + keyMapping.getName());
        }
        for (ModConfig config : started.container().getConfigs()) {
            System.out.println("config " + config.getFileName() + ":");
            config.getSpec().getValues().forEach((name, value) -> System.out.println(name + " = " + value.get()));
        }
    }

    /**
     * Loads the mod as a client in this game folder, up to load complete.
     */
    public static Started start(Path gameDir) throws Exception {
        // The game's own items are registered before any mod starts.
        MethodHandles.lookup().ensureInitialized(Items.class);
        FMLPaths.loadAbsolutePaths(gameDir);
        URL modsToml = NeoforgeHost.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (modsToml == null) {
            throw new IOException("META-INF/neoforge.mods.toml is not on the classpath");
        }
        Map<String, List<Map<String, String>>> tables;
        try (InputStream in = modsToml.openStream()) {
            tables = readTables(in);
        }
        // Only the first [[mods]] entry is loaded; NeoForge loads every mod the file declares.
        Map<String, String> mod = tables.get("mods").get(0);
        String modId = mod.get("modId");
        LoadingModList.get().setModLoaded(modId, mod.get("version"));
        List<String> mixinConfigs = new ArrayList<>();
        for (Map<String, String> mixin : tables.getOrDefault("mixins", List.of())) {
            // Mixin configs are only checked to exist and listed, not applied as NeoForge does.
            if (NeoforgeHost.class.getClassLoader().getResource(mixin.get("config")) == null) {
                throw new IOException("Mixin config " + mixin.get("config") + " is not on the classpath");
            }
            mixinConfigs.add(mixin.get("config"));
        }
        Class<?> modClass = findModClass(Path.of(modsToml.toURI()).getParent().getParent(), modId);

        IEventBus modBus = new IEventBus();
        ModContainer container = new ModContainer(modId, modBus);
        ModLoadingContext.get().setActiveContainer(container);
        try {
            construct(modClass, modBus, container);
            // Only the registries listed here get a RegisterEvent; NeoForge fires one for every
            // registry.
            for (Registry<?> registry : REGISTRIES) {
                modBus.post(new RegisterEvent(registry));
            }
            for (ModConfig config : container.getConfigs()) {
                config.getSpec().load(gameDir.resolve("config").resolve(config.getFileName()));
                // The event carries no config here, unlike NeoForge, whose loading event names the
                // config it loaded.
                modBus.post(new ModConfigEvent.Loading());
            }
            modBus.post(new FMLCommonSetupEvent());
            modBus.post(new FMLClientSetupEvent());
            RegisterKeyMappingsEvent keyMappings = modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            RegisterPayloadHandlersEvent payloads = modBus.post(new RegisterPayloadHandlersEvent());
            modBus.post(new FMLLoadCompleteEvent());
            return new Started(container, mixinConfigs, keyMappings, payloads);
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    /**
     * Runs client ticks: the queued work, then the pre tick event on the game bus, the open
     * screen's tick and the post tick event.
     */
    public static void tick(int count) {
        Minecraft client = Minecraft.getInstance();
        for (int i = 0; i < count; i++) {
            client.runPendingTasks();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            if (client.screen != null) {
                client.screen.tick();
            }
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /**
     * The tables of a TOML file by name ("mods", "mixins", ...), each with its string keys. Only
     * what neoforge.mods.toml uses here: [[table]] headers and key = "string" lines.
     */
    private static Map<String, List<Map<String, String>>> readTables(InputStream in) throws IOException {
        Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
        Map<String, String> current = new LinkedHashMap<>();
        tables.put("", new ArrayList<>(List.of(current)));
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.strip();
            if (line.startsWith("[[") && line.endsWith("]]")) {
                current = new LinkedHashMap<>();
                tables.computeIfAbsent(line.substring(2, line.length() - 2).strip(), name -> new ArrayList<>()).add(current);
            } else if (line.contains("=") && line.endsWith("\"")) {
                String value = line.substring(line.indexOf('=') + 1).strip();
                current.put(line.substring(0, line.indexOf('=')).strip(), value.substring(1, value.length() - 1));
            }
        }
        return tables;
    }

    /** Reads each class file under the root, as FML scans a mod file, for @Mod with this id. */
    private static Class<?> findModClass(Path root, String modId) throws IOException, ClassNotFoundException {
        String modDescriptor = Type.getDescriptor(Mod.class);
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (annotation.desc.equals(modDescriptor) && List.of("value", modId).equals(annotation.values)) {
                        return Class.forName(Type.getObjectType(node.name).getClassName());
                    }
                }
            }
        }
        throw new ClassNotFoundException("No class marked @Mod(\"" + modId + "\") under " + root);
    }

    /** Calls the constructor, handing each parameter the mod bus, the container or the side. */
    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) throws Exception {
        Map<Class<?>, Object> available = Map.of(IEventBus.class, modBus, ModContainer.class, container, Dist.class, Dist.CLIENT);
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            args[i] = available.get(constructor.getParameterTypes()[i]);
            if (args[i] == null) {
                throw new IllegalArgumentException(modClass + " takes a " + constructor.getParameterTypes()[i]);
            }
        }
        constructor.newInstance(args);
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
