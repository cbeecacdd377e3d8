package com.alvavio.pointblank.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.alvavio.pointblank.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_151;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5699;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9129;

/**
 * A recipe input given either by a single item or by an item tag, with a count.
 */
public interface PointBlankIngredient {
    /**
     * No stacks and count 0, so matches() is always false; toNetwork writes no bytes.
     */
    public static final PointBlankIngredient EMPTY = new PointBlankIngredient() {

		@Override
		public List<class_1799> getItemStacks() { return Collections.emptyList(); }

		@Override
		public int getCount() { return 0; }

		@Override
		public void toNetwork(class_9129 byteBuf) {}
	};

	/**
	 * xor means exactly one of the two forms must decode; input that fits both or neither fails.
	 */
	public static final Codec<PointBlankIngredient> CODEC = Codec.xor(ItemIngredient.CODEC, TagIngredient.CODEC)
			.xmap(e -> e.map(p -> (PointBlankIngredient) p, p -> (PointBlankIngredient) p),
					r -> {
						if (r instanceof TagIngredient) {
							return Either.right((TagIngredient) r);
						} else if (r instanceof ItemIngredient) {
							return Either.left((ItemIngredient) r);
						}
						// Only the two built-in forms can be encoded; EMPTY or any other
						// implementation throws here.
						throw new UnsupportedOperationException("This is neither an item value nor a tag value.");
					});

	List<class_1799> getItemStacks();

	int getCount();

    /**
     * A null stack never matches; only its item is passed on, so the candidate's count is not
     * checked here.
     */
    default boolean matches(class_1799 itemStack) {
        if(itemStack == null) {
            return false;
        } else {
			return getItemStacks().stream()
					.anyMatch(ingredientStack -> ingredientStack.method_31574(itemStack.method_7909()));

        }
    }

    void toNetwork(class_9129 byteBuf);

    public static PointBlankIngredient of(class_6862<class_1792> tag, int count) {
        return new TagIngredient(tag, count);
    }

    public static PointBlankIngredient of(class_1935 itemLike, int count) {
        return new ItemIngredient(itemLike, count);
    }

    /**
     * The leading boolean picks the form and must match what each toNetwork writes first.
     */
    public static PointBlankIngredient fromNetwork(class_9129 byteBuf) {
        boolean isItem = byteBuf.readBoolean();
        if(isItem) {
            return ItemIngredient.fromNetwork(byteBuf);
        } else {
            return TagIngredient.fromNetwork(byteBuf);
        }
    }

    static class ItemIngredient implements PointBlankIngredient {

        /**
         * On decode "item" wins over "id"; on encode "item" is always written.
         */
        static final Codec<ItemIngredient> CODEC = RecordCodecBuilder.create((instance) -> instance.group(Codec.mapEither(class_7923.field_41178.method_40294().fieldOf("item"), class_7923.field_41178.method_40294().fieldOf("id")).forGetter((ingredient) -> {
			return Either.left(class_7923.field_41178.method_47983(ingredient.getItem()));
        }), Codec.intRange(1, 99).fieldOf("count").orElse(1).forGetter((ingredient) -> {
			return ingredient.getCount();
        })).apply(instance, (either, count) -> {
            return new ItemIngredient((class_1935)((class_6880)either.left().orElse((class_6880) either.right().orElse(null))).comp_349(), count);
        }));

        private class_1799 itemStack;

        public ItemIngredient(class_1935 itemLike, int count) {
            // The count is stored in the stack unchecked; only the codec enforces 1..99.
            this.itemStack = new class_1799(itemLike, count);
        }

        public class_1792 getItem() {
            return itemStack.method_7909();
        }

        @Override
        public int getCount() {
            return itemStack.method_7947();
        }

        @Override
        public List<class_1799> getItemStacks() {
            // Returns an immutable single-element list.
            return Collections.singletonList(itemStack);
        }

        @Override
        public final void toNetwork(class_9129 byteBuf) {
            byteBuf.method_52964(true);
            class_1799.field_49268.encode(byteBuf, itemStack);
        }

        public static PointBlankIngredient fromNetwork(class_9129 byteBuf) {
            // Only item and count are kept from the decoded stack; its components are dropped.
            class_1799 itemStack = class_1799.field_49268.decode(byteBuf);
            return new ItemIngredient(itemStack.method_7909(), itemStack.method_7947());
        }
    }

    static class TagIngredient implements PointBlankIngredient {

        private static final Codec<class_2960> RESOURCE_LOCATION_CODEC;

        static {
            RESOURCE_LOCATION_CODEC =
                    Codec.STRING.comapFlatMap(s -> readIdentifier(s), class_2960::toString).stable();
        }

        /**
         * A parse exception becomes a DataResult error, so a bad string fails decoding rather than
         * throwing.
         */
        private static DataResult<class_2960> readIdentifier(String s) {
            try {
                return DataResult.success(Platform.getInstance().parseRecipeIdentifier(s));
            } catch (class_151 e) {
                return DataResult.error(() -> "Not a valid resource location: " + s + " " + e.getMessage());
            }
        }

        /**
         * Encoding writes only the tag's location; the registry key comes back from the argument
         * on decode.
         */
        public static <T> Codec<class_6862<T>> TAG_KEY_CODEC(
                class_5321<? extends class_2378<T>> resourceKey) {
            return RESOURCE_LOCATION_CODEC.xmap(resourceLocation -> class_6862.method_40092(resourceKey, resourceLocation),
                    class_6862::comp_327);
        }


        /**
         * Count is limited to 1..99 and defaults to 1 when missing.
         */
        static final Codec<TagIngredient> CODEC = RecordCodecBuilder.create((instance) -> {
            return instance.group(TAG_KEY_CODEC(class_7924.field_41197).fieldOf("tag").forGetter((ingredient) -> {
                return ((TagIngredient)ingredient).tagKey;
            }), class_5699.method_48766(1, 99).fieldOf("count").orElse(1).forGetter(TagIngredient::getCount)).apply(instance, TagIngredient::new);
        });
        
        private final class_6862<class_1792> tagKey;

        private final int count;

        /**
         * Filled on the first getItemStacks call and reused after; the internal list itself is
         * returned.
         */
        private final List<class_1799> itemStacks;

        private TagIngredient(class_6862<class_1792> tagKey, int count) {
            this.tagKey = tagKey;
            this.count = count;
            this.itemStacks = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public List<class_1799> getItemStacks() {
            // If the tag resolves to no items the list stays empty, so the lookup is repeated on
            // every call.
            if(itemStacks.isEmpty()) {
                for (class_6880<class_1792> holder : class_7923.field_41178.method_40286(tagKey)) {
                    // Every stack gets the ingredient's count, not a count from the tag.
                    itemStacks.add(new class_1799(holder.comp_349(), count));
                }
            }
            return itemStacks;
        }

        @Override
        public final void toNetwork(class_9129 byteBuf) {
            byteBuf.method_52964(false);
            byteBuf.method_10812(tagKey.comp_327());
            byteBuf.method_53002(count);
        }

        /**
         * Expects the boolean to have been read already; it reads the id and then an int,
         * mirroring toNetwork.
         */
        public static PointBlankIngredient fromNetwork(class_2540 byteBuf) {
            class_6862<class_1792> tagKey =
                    class_6862.method_40092(class_7924.field_41197, byteBuf.method_10810());
            int count = byteBuf.readInt();
            return new TagIngredient(tagKey, count);
        }

        
    }
}
