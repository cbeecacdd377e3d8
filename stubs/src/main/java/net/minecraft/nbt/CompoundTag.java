// Stand-in for Minecraft's compound NBT tag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;


public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();
}
