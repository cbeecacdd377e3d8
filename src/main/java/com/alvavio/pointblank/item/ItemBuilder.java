package com.alvavio.pointblank.item;

import com.alvavio.pointblank.util.JsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Builds one of the mod's items from its item definition JSON, which names the item's type and
 * its name.
 */
public abstract class ItemBuilder<T extends ItemBuilder<T>> {
    /**
     * Null until withJsonObject has run.
     */
    private String name;

    public String getItemName() {
        return name;
    }

    /**
     * Reads the definition's properties into this builder.
     */
    @SuppressWarnings("unchecked")
    public T withJsonObject(JsonObject obj) {
        this.name = JsonUtil.getJsonString(obj, "name");
        // The cast holds because T is bound to the subclass's own type, so chained calls keep the
        // subclass's methods.
        return (T) this;
    }

    /**
     * With ignoreUnknownType, a definition of a type no builder handles gives null instead of an
     * error.
     */
    public static ItemBuilder<?> fromPath(Path path, boolean ignoreUnknownType) throws IOException {
        // Files.newBufferedReader decodes UTF-8, the same charset given explicitly for zip
        // entries.
        try (Reader reader = Files.newBufferedReader(path)) {
            return fromReader(reader, ignoreUnknownType);
        }
    }

    /**
     * Same as fromPath for a zip entry. Only the entry's reader is closed; zipFile stays open for
     * the caller.
     */
    public static ItemBuilder<?> fromZipEntry(ZipFile zipFile, ZipEntry entry, boolean ignoreUnknownType)
            throws IOException {
        try (Reader reader = new InputStreamReader(zipFile.getInputStream(entry), StandardCharsets.UTF_8)) {
            return fromReader(reader, ignoreUnknownType);
        }
    }

    private static ItemBuilder<?> fromReader(Reader reader, boolean ignoreUnknownType) {
        // Throws when the top-level JSON value is not an object.
        JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
        String type = JsonUtil.getJsonString(obj, "type");
        // Case-insensitive, so "Gun" and "GUN" also yield a gun builder.
        if (type.equalsIgnoreCase("gun")) {
            return new GunItem.Builder().withJsonObject(obj);
        }
        if (ignoreUnknownType) {
            return null;
        }
        throw new IllegalArgumentException("Unknown item type '" + type + "'");
    }
}
