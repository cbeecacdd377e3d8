// Stand-in for DataFixerUpper's codec: names how a type is encoded; the stand-in storage only keeps NBT tags, which encode as themselves.
package com.mojang.serialization;

public interface Codec<A> {
}
