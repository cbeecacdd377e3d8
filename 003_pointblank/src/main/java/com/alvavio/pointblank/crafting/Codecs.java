package com.alvavio.pointblank.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9326;

public class Codecs {
    static Function<?, Either<class_6880<class_1792>, class_6880<class_1792>>> getter;
    // Accepts the item under either "id" or "item"
    public static final Codec<class_1799> ITEM_STACK_CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create((instance) -> instance.group(Codec.mapEither(class_7923.field_41178.method_40294().fieldOf("id"), class_7923.field_41178.method_40294().fieldOf("item")).forGetter((itemStack) -> {
            // Encoding always writes "id"; "item" is only read.
            return Either.left(itemStack.method_41409());
        }), Codec.intRange(1, 99).fieldOf("count").orElse(1).forGetter(class_1799::method_7947), class_9326.field_49589.optionalFieldOf("components", class_9326.field_49588).forGetter((itemStack) -> {
            return itemStack.method_57380();
        })).apply(instance, (id, count, components) -> {
            // Uses "item" only when "id" is absent.
            return new class_1799((class_6880)id.left().orElse((class_6880) id.right().orElse(null)), count, components);
        })));
    /**
     * Reads and writes only "id"; count is limited to 1..99 with 1 as the default, and components
     * are optional.
     */
    public static final Codec<class_1799> ITEM_STACK_CODEC2 = Codec.lazyInitialized(() -> RecordCodecBuilder.create((instance) -> instance.group(class_7923.field_41178.method_40294().fieldOf("id").forGetter((itemStack) -> {
            return itemStack.method_41409();
        }), Codec.intRange(1, 99).fieldOf("count").orElse(1).forGetter(class_1799::method_7947), class_9326.field_49589.optionalFieldOf("components", class_9326.field_49588).forGetter(class_1799::method_57380)).apply(instance, class_1799::new)));
}
