/*
 * Models a recipe ingredient as either a single item or an item tag, each with a count, and gives
 * both a JSON codec and network serialization. Matching compares only the item of a candidate
 * stack against the ingredient's stacks. On the network a leading boolean picks the kind. True
 * means an item, written as an item stack template with no components. False means a tag, written
 * as its identifier followed by an int count. fromNetwork reads that boolean and hands off to the
 * matching subtype reader.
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
import net.minecraft.core.component.DataComponentPatch;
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
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.ItemLike;

public interface PointBlankIngredient {

	List<ItemStack> getItemStacks();

	int getCount();

	/**
	 * Ignores count and components: a stack of one plain item matches an ingredient of that item
	 * with count 5. Null returns false, and EMPTY never matches because it has no stacks.
	 */
	default boolean matches(ItemStack itemStack) {

		if (itemStack == null) {
			return false;
		}

		return this.getItemStacks().stream().anyMatch(is -> is.is(itemStack.getItem()));
	}

	void toNetwork(RegistryFriendlyByteBuf byteBuf);

	static PointBlankIngredient of(TagKey<Item> tagKey, int count) {
		return new TagIngredient(tagKey, count);
	}

	static PointBlankIngredient of(ItemLike item, int count) {
		return new ItemIngredient(item, count);
	}

	static PointBlankIngredient fromNetwork(RegistryFriendlyByteBuf byteBuf) {
		var isItem = byteBuf.readBoolean();
		if (isItem) {
			// item
			return ItemIngredient.fromNetwork(byteBuf);
		} else {
			// tag
			return TagIngredient.fromNetwork(byteBuf);
		}
	}

	/**
	 * xor requires exactly one side to decode, so an object that has both a "tag" key and an
	 * "item" key is rejected. Encoding routes each subtype back to its own side and throws for any
	 * other implementation, such as EMPTY.
	 */
	Codec<PointBlankIngredient> CODEC = Codec.xor(ItemIngredient.CODEC, TagIngredient.CODEC).xmap(
			either -> either.map(ingredient -> ingredient, ingredient -> ingredient),
			ingredient -> {
				if (ingredient instanceof TagIngredient tagIngredient) {
					return Either.right(tagIngredient);
				} else if (ingredient instanceof ItemIngredient itemIngredient) {
					return Either.left(itemIngredient);
				} else {
					throw new UnsupportedOperationException("This is neither an item value nor a tag value.");
				}
			}
	);

	/**
	 * Shared placeholder with no stacks and count 0; its toNetwork writes no bytes.
	 */
	PointBlankIngredient EMPTY = new PointBlankIngredient() {
		@Override
		public List<ItemStack> getItemStacks() {
			return Collections.emptyList();
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public void toNetwork(RegistryFriendlyByteBuf byteBuf) {

		}
	};

	class TagIngredient implements PointBlankIngredient {

		/**
		 * Strings are parsed through the platform's recipe identifier parser, and identifiers are
		 * written back with toString.
		 */
		private static final Codec<Identifier> RESOURCE_LOCATION_CODEC = Codec.STRING.comapFlatMap(TagIngredient::readIdentifier, Identifier::toString).stable();

		private static DataResult<Identifier> readIdentifier(String s) {
			try {
                return DataResult.success(Platform.getInstance().parseRecipeIdentifier(s));
            } catch (IdentifierException identifierException) {
                // A bad string becomes a codec error carrying the input and the parser message,
                // instead of an exception escaping decode.
                return DataResult.error(() -> "Not a valid resource location: " + s + " " + identifierException.getMessage());
            }
		}

		/**
		 * Wraps the identifier codec so a tag is written as its bare location and read back into a
		 * TagKey of the given registry.
		 */
		public static <T> Codec<TagKey<T>> TAG_KEY_CODEC(ResourceKey<? extends Registry<T>> resourceKey) {
			return RESOURCE_LOCATION_CODEC.xmap((resourceLocation) -> {
				return TagKey.create(resourceKey, resourceLocation);
			}, TagKey::location);
		}

		/**
		 * Reads {"tag": ..., "count": ...}; the count must be 1 to 99 and defaults to 1.
		 */
		final static Codec<TagIngredient> CODEC = RecordCodecBuilder.create((instance1) -> {
			return instance1.group(
					TAG_KEY_CODEC(Registries.ITEM).fieldOf("tag").forGetter(ii -> ii.tagKey),
					ExtraCodecs.intRange(1, 99).fieldOf("count").orElse(1).forGetter(TagIngredient::getCount)
			).apply(instance1, TagIngredient::new);
		});

		private final TagKey<Item> tagKey;
		private final int count;

		/**
		 * Filled by getItemStacks rather than the constructor, so the tag is resolved against the
		 * registry only when stacks are first requested.
		 */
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

			// Builds one stack per tagged item, each with the ingredient's count: a tag of three
			// items with count 2 gives three stacks of 2. An empty or unbound tag leaves the list
			// empty, so the lookup repeats on each call. The same mutable list is returned every
			// time.
			if (itemStacks.isEmpty()) {
				for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tagKey)) {
					itemStacks.add(new ItemStack(h.value(), count));
				}
			}

			return itemStacks;
		}


		@Override
		public final void toNetwork(RegistryFriendlyByteBuf byteBuf) {
			// tag
			byteBuf.writeBoolean(false);
			// tag key
			byteBuf.writeIdentifier(this.tagKey.location());
			// count
			byteBuf.writeInt(this.count);
		}

		/**
		 * Reads fields in the order toNetwork writes them after its leading boolean, which the
		 * interface-level fromNetwork has already consumed.
		 */
		public static PointBlankIngredient fromNetwork(FriendlyByteBuf byteBuf) {
			var tagKey = TagKey.create(Registries.ITEM, byteBuf.readIdentifier());
			var count = byteBuf.readInt();
			return new TagIngredient(tagKey, count);
		}
	}


	class ItemIngredient implements PointBlankIngredient {

		/**
		 * Reads the item from "item" or, failing that, from "id", with a count of 1 to 99 that
		 * defaults to 1. Encoding always writes "item".
		 */
		final static Codec<ItemIngredient> CODEC = RecordCodecBuilder.create((instance1) -> {
			return instance1.group(
					Codec.mapEither(
							BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("item"),
							BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id")
					).forGetter(ii -> Either.left(ii.itemHolder)),
					Codec.intRange(1, 99).fieldOf("count").orElse(1).forGetter(ItemIngredient::getCount)
			).apply(instance1, (either, count) -> new ItemIngredient(either.left().orElse(either.right().orElse(null)), count));
		});

		private final Holder<Item> itemHolder;
		private final int count;

		/**
		 * Null until the first getItemStacks call, then a single-element immutable list that is
		 * reused afterwards.
		 */
		private List<ItemStack> itemStacks;

		public ItemIngredient(ItemLike item, int count) {
			// Converts an ItemLike into its built-in registry holder, so both constructors store
			// the item in the same form.
			this(item.asItem().builtInRegistryHolder(), count);
		}

		public ItemIngredient(Holder<Item> item, int count) {
			this.itemHolder = item;
			this.count = count;
			this.itemStacks = null;
		}

		public Item getItem() {
			return itemHolder.value();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public List<ItemStack> getItemStacks() {

			if (itemStacks == null) {
				itemStacks = Collections.singletonList(new ItemStack(itemHolder, count));
			}

			return itemStacks;
		}

		@Override
		public final void toNetwork(RegistryFriendlyByteBuf byteBuf) {
			// item
			byteBuf.writeBoolean(true);
			// The template carries an empty component patch, so only the item and count cross the
			// network.
			ItemStackTemplate.STREAM_CODEC.encode(byteBuf, new ItemStackTemplate(itemHolder, count, DataComponentPatch.EMPTY));
		}

		public static PointBlankIngredient fromNetwork(RegistryFriendlyByteBuf byteBuf) {
			var itemStack = ItemStackTemplate.STREAM_CODEC.decode(byteBuf);
			// Any component data in the decoded template is dropped; the ingredient keeps only the
			// item and count.
			return new ItemIngredient(itemStack.item(), itemStack.count());
		}
	}
}
