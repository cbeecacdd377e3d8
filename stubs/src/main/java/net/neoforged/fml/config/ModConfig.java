// Stand-in for FML's registered config: its type and spec.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;


public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase() + ".toml";
    }

    /** Stand-in only: read by the host and tests. */
    public Type getType() {
        return type;
    }

    /** Stand-in only: read by the host and tests. */
    public ModConfigSpec getSpec() {
        return spec;
    }

    /** Stand-in only: the file name, in the game folder's config folder, that the host loads and prints. */
    public String getFileName() {
        return fileName;
    }
}
