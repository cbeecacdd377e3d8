// Stand-in for Minecraft's .mcmeta contents of a resource.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class ResourceMetadata {
    public static final ResourceMetadata EMPTY = new ResourceMetadata(new JsonObject());
    public static final IoSupplier<ResourceMetadata> EMPTY_SUPPLIER = () -> EMPTY;

    private final JsonObject sections;

    private ResourceMetadata(JsonObject sections) {
        this.sections = sections;
    }

    /**
     * Keeps the object but gives no getSection to read a section back.
     */
    public static ResourceMetadata fromJsonStream(InputStream stream) {
        return new ResourceMetadata(JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject());
    }
}
