/*
 * Describes a recipe ingredient as either one item or an item tag, each with a count, and
 * serializes it in two ways. CODEC reads JSON through Codec.xor, so exactly one of the item form
 * and the tag form must decode, and on writing it picks the form by the concrete class. The
 * network form starts with a boolean that fromNetwork uses to pick the reader: true for an item
 * stack, false for a tag id followed by an int count. matches compares item type only, never count
 * or components.
 */
package com.alvavio.pointblank.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.alvavio.pointblank.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.IdentifierException;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface PointBlankIngredient {
    /**
     * Has no stacks, so matches returns false for it on every input.
     */
    public static final PointBlankIngredient EMPTY = new PointBlankIngredient() {

		@Override
		public List<ItemStack> getItemStacks() { return Collections.emptyList(); }

		@Override
		public int getCount() { return 0; }

		@Override
		public void toNetwork(RegistryFriendlyByteBuf byteBuf) {}
	};

	/**
	 * An object with both "tag" and "item" or "id" fits both alternatives, so xor rejects it.
	 */
	public static final Codec<PointBlankIngredient> CODEC = Codec.xor(ItemIngredient.CODEC, TagIngredient.CODEC)
			.xmap(e -> e.map(p -> (PointBlankIngredient) p, p -> (PointBlankIngredient) p),
					r -> {
						// TagIngredient is tested first; any other implementation, EMPTY included,
						// throws on encode.
						if (r instanceof TagIngredient) {
							return Either.right((TagIngredient) r);
						} else if (r instanceof ItemIngredient) {
							return Either.left((ItemIngredient) r);
						}
						throw new UnsupportedOperationException("This is neither an item value nor a tag value.");
					});

	List<ItemStack> getItemStacks();

	int getCount();

    default boolean matches(ItemStack itemStack) {
        if(itemStack == null) {
            return false;
        } else {
			// Count is ignored here: an ingredient for 3 of an item matches a stack holding 1 of
			// that item.
			return getItemStacks().stream()
					.anyMatch(ingredientStack -> ingredientStack.is(itemStack.getItem()));

        }
    }

    void toNetwork(RegistryFriendlyByteBuf byteBuf);

    public static PointBlankIngredient of(TagKey<Item> tag, int count) {
        return new TagIngredient(tag, count);
    }

    public static PointBlankIngredient of(ItemLike itemLike, int count) {
        return new ItemIngredient(itemLike, count);
    }

    /**
     * Reads the flag that each toNetwork writes first, so both sides must keep the same field
     * order.
     */
    public static PointBlankIngredient fromNetwork(RegistryFriendlyByteBuf byteBuf) {
        boolean isItem = byteBuf.readBoolean();
        if(isItem) {
            return ItemIngredient.fromNetwork(byteBuf);
        } else {
            return TagIngredient.fromNetwork(byteBuf);
        }
    }

    static class ItemIngredient implements PointBlankIngredient {

        /**
         * Reads the item under "item" or "id" and always writes "item"; a missing count defaults
         * to 1.
         */
        static final Codec<ItemIngredient> CODEC = RecordCodecBuilder.create((instance) -> instance.group(Codec.mapEither(BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("item"), BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id")).forGetter((ingredient) -> {
			return Either.left(BuiltInRegistries.ITEM.wrapAsHolder(ingredient.getItem()));
        }), Codec.intRange(1, 99).fieldOf("count").orElse(1).forGetter((ingredient) -> {
			return ingredient.getCount();
        })).apply(instance, (either, count) -> {
            return new ItemIngredient(either.left().orElse(either.right().orElse(null)).value(), count);
        }));

        private ItemStack itemStack;

        public ItemIngredient(ItemLike itemLike, int count) {
            this.itemStack = new ItemStack(itemLike, count);
        }

        public Item getItem() {
            return itemStack.getItem();
        }

        @Override
        public int getCount() {
            return itemStack.getCount();
        }

        @Override
        public List<ItemStack> getItemStacks() {
            // Wraps the held stack itself, not a copy, so changes to the returned stack alter this
            // ingredient.
            return Collections.singletonList(itemStack);
        }

        @Override
        public final void toNetwork(RegistryFriendlyByteBuf byteBuf) {
            byteBuf.writeBoolean(true);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(byteBuf, itemStack);
        }

        public static PointBlankIngredient fromNetwork(RegistryFriendlyByteBuf byteBuf) {
            // Only the decoded item and count are kept; the constructor builds a fresh stack from
            // them.
            ItemStack itemStack = ItemStack.OPTIONAL_STREAM_CODEC.decode(byteBuf);
            return new ItemIngredient(itemStack.getItem(), itemStack.getCount());
        }
    }

    static class TagIngredient implements PointBlankIngredient {

        private static final Codec<Identifier> RESOURCE_LOCATION_CODEC;

        static {
            // Strings are parsed by the platform's parseRecipeIdentifier. An IdentifierException
            // becomes a DataResult error carrying the input and the message, and encoding uses
            // Identifier.toString.
            RESOURCE_LOCATION_CODEC =
                    Codec.STRING.comapFlatMap(s -> readIdentifier(s), Identifier::toString).stable();
        }

        private static DataResult<Identifier> readIdentifier(String s) {
            try {
                return DataResult.success(Platform.getInstance().parseRecipeIdentifier(s));
            } catch (IdentifierException e) {
                return DataResult.error(() -> "Not a valid resource location: " + s + " " + e.getMessage());
            }
        }

        /**
         * Wraps identifiers as TagKeys of the given registry and unwraps them with
         * TagKey.location.
         */
        public static <T> Codec<TagKey<T>> TAG_KEY_CODEC(
                ResourceKey<? extends Registry<T>> resourceKey) {
            return RESOURCE_LOCATION_CODEC.xmap(resourceLocation -> TagKey.create(resourceKey, resourceLocation),
                    TagKey::location);
        }


        /**
         * Reads the tag id under "tag" and a count in 1 to 99 that defaults to 1 when missing.
         */
        static final Codec<TagIngredient> CODEC = RecordCodecBuilder.create((instance) -> {
            return instance.group(TAG_KEY_CODEC(Registries.ITEM).fieldOf("tag").forGetter((ingredient) -> {
                return ingredient.tagKey;
            }), ExtraCodecs.intRange(1, 99).fieldOf("count").orElse(1).forGetter(TagIngredient::getCount)).apply(instance, TagIngredient::new);
        });
        
        private final TagKey<Item> tagKey;

        private final int count;

        private final List<ItemStack> itemStacks;

        private TagIngredient(TagKey<Item> tagKey, int count) {
            this.tagKey = tagKey;
            this.count = count;
            this.itemStacks = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public List<ItemStack> getItemStacks() {
            // The list is built only while it is empty. A tag of two items with count 4 yields two
            // stacks of 4 on the first call, and later calls return the same list without
            // rereading the tag. A tag with no entries caches nothing, so each call retries.
            if(itemStacks.isEmpty()) {
                for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tagKey)) {
                    itemStacks.add(new ItemStack(holder.value(), count));
                }
            }
            return itemStacks;
        }

        @Override
        public final void toNetwork(RegistryFriendlyByteBuf byteBuf) {
            byteBuf.writeBoolean(false);
            // Follows the false flag in the order fromNetwork below reads: identifier, then int
            // count.
            byteBuf.writeIdentifier(tagKey.location());
            byteBuf.writeInt(count);
        }

        public static PointBlankIngredient fromNetwork(FriendlyByteBuf byteBuf) {
            TagKey<Item> tagKey =
                    TagKey.create(Registries.ITEM, byteBuf.readIdentifier());
            int count = byteBuf.readInt();
            return new TagIngredient(tagKey, count);
        }

        
    }
}
