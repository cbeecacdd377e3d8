// Stand-in for DataFixerUpper's data format; JsonOps (Gson trees) is the only one here.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
