// Stand-in for DataFixerUpper's codec: reads and writes values as Gson trees (the JsonOps format).
package com.mojang.serialization;

import com.google.common.base.Suppliers;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {
    Codec<String> STRING = of(
            json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
                    ? DataResult.success(json.getAsString())
                    : DataResult.error(() -> "Not a string: " + json),
            value -> DataResult.success(new JsonPrimitive(value)));

    Codec<Integer> INT = of(
            json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()
                    ? DataResult.success(json.getAsInt())
                    : DataResult.error(() -> "Not a number: " + json),
            value -> DataResult.success(new JsonPrimitive(value)));

    /** Stand-in only: reads a value from its JSON form. */
    DataResult<A> read(JsonElement json);

    /** Stand-in only: writes a value as JSON. */
    DataResult<JsonElement> write(A value);

    /** Stand-in only: a codec from its two halves. */
    static <A> Codec<A> of(Function<JsonElement, DataResult<A>> reader, Function<A, DataResult<JsonElement>> writer) {
        return new Codec<>() {
            @Override
            public DataResult<A> read(JsonElement json) {
                return reader.apply(json);
            }

            @Override
            public DataResult<JsonElement> write(A value) {
                return writer.apply(value);
            }
        };
    }

    /**
     * Unlike DataFixerUpper, which decodes through any DynamicOps, this ignores ops and casts
     * input to a Gson JsonElement, so only JsonOps input works and anything else throws
     * ClassCastException.
     */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return read((JsonElement) input);
    }

    /**
     * The ops argument is ignored here too, and the result is always a JsonElement cast to T.
     */
    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        return (DataResult<T>) write(value);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(json -> read(json).map(to), value -> write(from.apply(value)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends A> from) {
        return of(json -> read(json).flatMap(to), value -> write(from.apply(value)));
    }

    default Codec<A> stable() {
        return this;
    }

    default Codec<List<A>> listOf() {
        return of(json -> {
            if (!json.isJsonArray()) {
                return DataResult.error(() -> "Not a list: " + json);
            }
            List<A> values = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                DataResult<A> value = read(element);
                if (value.isError()) {
                    return value.map(v -> null);
                }
                values.add(value.getOrThrow());
            }
            return DataResult.success(values);
        }, values -> {
            JsonArray array = new JsonArray();
            for (A value : values) {
                DataResult<JsonElement> element = write(value);
                if (element.isError()) {
                    return element;
                }
                array.add(element.getOrThrow());
            }
            return DataResult.success(array);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this, false, null);
    }

    /** A missing field gives the default, which is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.field(name, this, true, defaultValue);
    }

    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> delegate) {
        Supplier<Codec<A>> codec = Suppliers.memoize(delegate::get);
        return of(json -> codec.get().read(json), value -> codec.get().write(value));
    }

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = value -> value >= min && value <= max
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
        // DataFixerUpper checks the range both ways and returns an error result, but here writing
        // a value outside [min, max] throws IllegalStateException from getOrThrow, e.g.
        // intRange(0, 15) writing 16.
        return INT.comapFlatMap(check, value -> check.apply(value).getOrThrow());
    }

    /** The first field form that reads wins; writing uses the side the value is on. */
    static <F, S> MapCodec<Either<F, S>> mapEither(MapCodec<F> first, MapCodec<S> second) {
        return MapCodec.of(obj -> {
            DataResult<F> left = first.read(obj);
            if (!left.isError()) {
                return left.map(Either::left);
            }
            DataResult<S> right = second.read(obj);
            return right.isError()
                    ? DataResult.error(() -> "Neither form fits: " + obj)
                    : right.map(Either::right);
        }, (value, out) -> value.map(f -> first.write(f, out), s -> second.write(s, out)));
    }

    /** Exactly one of the two must read the input. */
    static <F, S> Codec<Either<F, S>> xor(Codec<F> first, Codec<S> second) {
        return of(json -> {
            DataResult<F> left = first.read(json);
            DataResult<S> right = second.read(json);
            if (left.isError() == right.isError()) {
                return DataResult.error(() -> (left.isError() ? "Neither" : "Both") + " alternatives read " + json);
            }
            return left.isError() ? right.map(Either::right) : left.map(Either::left);
        }, value -> value.map(first::write, second::write));
    }
}
