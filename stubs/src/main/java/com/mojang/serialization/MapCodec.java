// Stand-in for DataFixerUpper's codec of fields in a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Stand-in only: reads the value from the object's fields. */
    public abstract DataResult<A> read(JsonObject obj);

    /** Stand-in only: writes the value into the object's fields. */
    public abstract DataResult<JsonObject> write(A value, JsonObject out);

    /** Stand-in only: a map codec from its two halves. */
    public static <A> MapCodec<A> of(Function<JsonObject, DataResult<A>> reader,
            BiFunction<A, JsonObject, DataResult<JsonObject>> writer) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> read(JsonObject obj) {
                return reader.apply(obj);
            }

            @Override
            public DataResult<JsonObject> write(A value, JsonObject out) {
                return writer.apply(value, out);
            }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec, boolean optional, A defaultValue) {
        return of(obj -> {
            JsonElement json = obj.get(name);
            if (json == null) {
                return optional ? DataResult.success(defaultValue) : DataResult.error(() -> "No key " + name + " in " + obj);
            }
            return codec.read(json);
        }, (value, out) -> {
            if (optional && Objects.equals(value, defaultValue)) {
                return DataResult.success(out);
            }
            return codec.write(value).map(json -> {
                out.add(name, json);
                return out;
            });
        });
    }

    /** A missing or unreadable value gives the default instead of an error. */
    public MapCodec<A> orElse(A defaultValue) {
        return of(obj -> {
            DataResult<A> value = read(obj);
            return value.isError() ? DataResult.success(defaultValue) : value;
        }, this::write);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }

    /** The codec of a whole JSON object with these fields. */
    public Codec<A> codec() {
        return Codec.of(json -> json.isJsonObject()
                        ? read(json.getAsJsonObject())
                        : DataResult.error(() -> "Not an object: " + json),
                value -> write(value, new JsonObject()).map(obj -> obj));
    }
}
