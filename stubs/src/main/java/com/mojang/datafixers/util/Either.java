// Stand-in for DataFixerUpper's Either.
package com.mojang.datafixers.util;

import java.util.Optional;
import java.util.function.Function;


public abstract class Either<L, R> {
    private Either() {
    }

    public static <L, R> Either<L, R> left(L value) {
        // Unlike DataFixerUpper's Either, these have no value-based equals or hashCode, so equal
        // contents do not make equal Eithers.
        return new Either<>() {
            @Override
            public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
                return l.apply(value);
            }
        };
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>() {
            @Override
            public <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
                return r.apply(value);
            }
        };
    }

    public abstract <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r);

    public Optional<L> left() {
        return map(Optional::of, r -> Optional.empty());
    }

    public Optional<R> right() {
        return map(l -> Optional.empty(), Optional::of);
    }
}
