// Stand-in for Fabric Loader: knows the side, the game and config folders and the mods present.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;


import net.fabricmc.api.EnvType;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, String> mods = new LinkedHashMap<>();
    private EnvType environmentType = EnvType.CLIENT;
    private Path gameDir = Path.of(".");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: what the host sets up before it starts the entrypoints. */
    public void setUp(EnvType environmentType, Path gameDir) {
        this.environmentType = environmentType;
        this.gameDir = gameDir;
    }

    /** Stand-in only: reports a mod as present, or absent with a null version. */
    public void setModLoaded(String modId, String version) {
        if (version == null) {
            mods.remove(modId);
        } else {
            mods.put(modId, version);
        }
    }

    public EnvType getEnvironmentType() {
        return environmentType;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String modId) {
        // Only mods given to setModLoaded are present, unlike Fabric Loader, which also reports
        // minecraft and java.
        return mods.containsKey(modId);
    }

    public Optional<ModContainer> getModContainer(String modId) {
        String version = mods.get(modId);
        return version == null ? Optional.empty() : Optional.of(() -> () -> () -> version);
    }
}
