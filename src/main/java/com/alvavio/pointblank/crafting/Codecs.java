/*
 * Provides two ItemStack codecs built from an item holder, a count in 1 to 99 and a component
 * patch. They differ only in which field names the item may be read from.
 */
package com.alvavio.pointblank.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Codecs {
    static Function<?, Either<Holder<Item>, Holder<Item>>> getter;
    // Accepts the item under either "id" or "item"
    public static final Codec<ItemStack> ITEM_STACK_CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create((instance) -> instance.group(Codec.mapEither(BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id"), BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("item")).forGetter((itemStack) -> {
            return Either.left(itemStack.typeHolder());
        }), Codec.intRange(1, 99).fieldOf("count").orElse(1).forGetter(ItemStack::getCount), DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter((itemStack) -> {
            return itemStack.getComponentsPatch();
        })).apply(instance, (id, count, components) -> {
            // Takes whichever side decoded; a missing count decodes as 1 and missing components as
            // DataComponentPatch.EMPTY.
            return new ItemStack(id.left().orElse(id.right().orElse(null)), count, components);
        })));
    public static final Codec<ItemStack> ITEM_STACK_CODEC2 = Codec.lazyInitialized(() -> RecordCodecBuilder.create((instance) -> instance.group(BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter((itemStack) -> {
            return itemStack.typeHolder();
        }), Codec.intRange(1, 99).fieldOf("count").orElse(1).forGetter(ItemStack::getCount), DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)).apply(instance, ItemStack::new)));
}
