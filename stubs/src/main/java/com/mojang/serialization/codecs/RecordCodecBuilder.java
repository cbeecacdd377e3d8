// Stand-in for DataFixerUpper's record codec builder: one field codec with its getter, grouped into a record codec.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    /** Stand-in only: MapCodec.forGetter makes these. */
    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    private DataResult<F> read(JsonObject obj) {
        return codec.read(obj);
    }

    private DataResult<JsonObject> write(O record, JsonObject out) {
        return codec.write(getter.apply(record), out);
    }

    public static final class Instance<O> {
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }
    }

    /** Fields are read in order; the first error ends the read. */
    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        /**
         * DataFixerUpper reads every field and joins all their errors; here the first one stops.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> factory) {
            return new RecordCodecBuilder<>(Function.identity(), MapCodec.of(
                    obj -> f1.read(obj).flatMap(a -> f2.read(obj).map(b -> factory.apply(a, b))),
                    (record, out) -> f1.write(record, out).flatMap(o -> f2.write(record, o))));
        }
    }

    public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
            RecordCodecBuilder<O, F3> f3) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<F1, F2, F3, O> factory) {
            return new RecordCodecBuilder<>(Function.identity(), MapCodec.of(
                    obj -> f1.read(obj).flatMap(a -> f2.read(obj).flatMap(b -> f3.read(obj).map(c -> factory.apply(a, b, c)))),
                    (record, out) -> f1.write(record, out).flatMap(o -> f2.write(record, o)).flatMap(o -> f3.write(record, o))));
        }
    }

    @FunctionalInterface
    public interface Function3<T1, T2, T3, R> {
        R apply(T1 t1, T2 t2, T3 t3);
    }
}
