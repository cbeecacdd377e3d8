/*
 * Builds Mojang codecs that read item stacks and item stack templates from data such as recipe
 * JSON. Each has an item id, a count from 1 to 99 that defaults to 1, and an optional component
 * patch that defaults to empty. Two of them accept the item under either "id" or "item", while the
 * second stack codec accepts only "id". Each is wrapped in lazyInitialized, so the codec and its
 * registry codec lookups are built only on first use.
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
import net.minecraft.world.item.ItemStackTemplate;

public class Codecs {

	static Function<?, Either<Holder<Item>, Holder<Item>>> getter;
	
	/**
	 * This will accept:
	 * {
	 *   "item": *result item*,
	 *   "components": {*components*},...
	 * }
	 * and
	 * 
	 * {
	 *   "id": *result item*,
	 *   "components": {*components*},...
	 * }
	 */
	public static final Codec<ItemStack> ITEM_STACK_CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create((instance1) -> instance1.group(
            Codec.mapEither(BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id"), BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("item")).forGetter(itemStack -> {
            	// Encoding always takes the left branch, so written data uses the "id" key even
            	// when it was read from "item".
            	return Either.left(itemStack.typeHolder());
            }),
                Codec.intRange(1, 99).fieldOf("count").orElse(1).forGetter(ItemStack::getCount),
                DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(itemStack -> itemStack.getComponentsPatch())
            ).apply(instance1, (item, count, components) -> {
            	// mapEither tries "id" first and falls back to "item", so "id" wins when both keys
            	// are present. For {"item": "minecraft:stone"} the right branch holds the stone
            	// holder, and the stack gets count 1 and no component changes.
            	return new ItemStack(item.left().orElse(item.right().orElse(null)), count, components);
                         }
               		)
             )
    );;
    
	/**
	 * This will accept:
	 * {
	 *   "id": *result item*,
	 *   "components": {*components*},...
	 * }
	 */
    public static final Codec<ItemStack> ITEM_STACK_CODEC2 = Codec.lazyInitialized(() -> RecordCodecBuilder.create((instance1) -> instance1.group(
            BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(itemStack -> {
            	// Only the "id" key is read and written here, so an object that has just "item"
            	// fails to decode.
            	return itemStack.typeHolder();
            }),
                Codec.intRange(1, 99).fieldOf("count").orElse(1).forGetter(ItemStack::getCount),
                DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(itemStack -> itemStack.getComponentsPatch())
            ).apply(instance1, (item, count, components) -> {
            			return new ItemStack(item, count, components);
                     }
           		)
         )
	);
       
	/**
	 * Same field layout and key fallback as ITEM_STACK_CODEC, but it yields an ItemStackTemplate
	 * holding the item holder, count and component patch.
	 */
	public static final Codec<ItemStackTemplate> ITEM_STACK_TEMPLATE_CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create((instance1) -> instance1.group(
            Codec.mapEither(BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id"), BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("item")).forGetter(itemStack -> {
            	// As in the stack codec, encoding writes the item under "id".
            	return Either.left(itemStack.item());
            }),
                Codec.intRange(1, 99).fieldOf("count").orElse(1).forGetter(ItemStackTemplate::count),
                DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStackTemplate::components)
            ).apply(instance1, (item, count, components) -> {
            	return new ItemStackTemplate(item.left().orElse(item.right().orElse(null)), count, components);
                         }
               		)
             )
    );
	
}
