package com.alvavio.pointblank.feature;

import com.alvavio.pointblank.util.JsonUtil;
import com.google.gson.JsonObject;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Parts of the gun drawn full-bright: the bones named (all when none is), limited to the faces
 * looking the directions named (all when none is), with the gun's texture or a glow texture of
 * their own.
 */
public final class GlowFeature implements Feature {
    private final Set<String> glowingPartNames;
    private final Set<Direction> directions;
    private final @Nullable Identifier texture;

    private GlowFeature(Set<String> glowingPartNames, Set<Direction> directions, @Nullable Identifier texture) {
        this.glowingPartNames = glowingPartNames;
        this.directions = directions;
        this.texture = texture;
    }

    public Set<String> getGlowingPartNames() {
        return glowingPartNames;
    }

    public Set<Direction> getDirections() {
        return directions;
    }

    /**
     * Null when the parts glow with the gun's own texture.
     */
    @Nullable
    public Identifier getTexture() {
        return texture;
    }

    public static final class Builder {
        private final Set<String> glowingPartNames = new LinkedHashSet<>();
        private final Set<Direction> directions = EnumSet.noneOf(Direction.class);
        private @Nullable Identifier texture;

        public Builder withGlowingPartName(String partName) {
            glowingPartNames.add(partName);
            return this;
        }

        public Builder withDirection(Direction direction) {
            directions.add(direction);
            return this;
        }

        public Builder withTexture(Identifier texture) {
            this.texture = texture;
            return this;
        }

        /**
         * Reads "bones" and "directions" (lists of names) and "texture".
         */
        public Builder withJsonObject(JsonObject obj) {
            JsonUtil.getJsonStrings(obj, "bones").forEach(this::withGlowingPartName);
            // Names match Direction constants in any case, e.g. "up" to UP. An unknown name makes
            // valueOf throw IllegalArgumentException. Locale.ROOT keeps the upper-casing from
            // depending on the default locale.
            JsonUtil.getJsonStrings(obj, "directions").forEach(name -> withDirection(Direction.valueOf(name.toUpperCase(Locale.ROOT))));
            // Optional. When it is missing the texture stays null and the gun's own texture is
            // used.
            String texture = JsonUtil.getJsonString(obj, "texture", null);
            if (texture != null) {
                // An id without a namespace takes the "minecraft" namespace.
                withTexture(Identifier.parse(texture));
            }
            return this;
        }

        public GlowFeature build() {
            // An empty direction set means every face. A non-empty one is copied so the built
            // feature is apart from the builder.
            return new GlowFeature(Set.copyOf(glowingPartNames), directions.isEmpty() ? Set.of() : EnumSet.copyOf(directions), texture);
        }
    }
}
