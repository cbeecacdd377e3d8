// Stand-in for Minecraft's changes to an item's default components; no component has a codec here, so every patch is empty.
package net.minecraft.core.component;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch();
    public static final Codec<DataComponentPatch> CODEC = Codec.of(
            json -> json.isJsonObject() && json.getAsJsonObject().isEmpty()
                    ? DataResult.success(EMPTY)
                    : DataResult.error(() -> "Unknown components: " + json),
            patch -> DataResult.success(new JsonObject()));

    private DataComponentPatch() {
    }
}
