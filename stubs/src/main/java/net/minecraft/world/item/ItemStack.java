// Stand-in for Minecraft's item stack: an item, a count and components, with its network form.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;


import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Keeps an item, a count and a plain map of components. An empty stack gives a null item here,
 * unlike Minecraft, which gives air. getComponentsPatch stays empty even after set, and the
 * network form carries no components, whereas Minecraft's patch and stream codec include the
 * components set on the stack.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** The count, then for a stack that is not empty the item's id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                buf.writeVarInt(stack.getCount());
                if (!stack.isEmpty()) {
                    buf.writeIdentifier(BuiltInRegistries.ITEM.getKey(stack.getItem()));
                }
            },
            buf -> {
                int count = buf.readVarInt();
                return count <= 0 ? EMPTY : new ItemStack(BuiltInRegistries.ITEM.getValue(buf.readIdentifier()), count);
            });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** Components are not read from a patch here; every patch is empty. */
    public ItemStack(Holder<Item> item, int count, DataComponentPatch components) {
        this(item.value(), count);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? null : item;
    }

    public Holder<Item> typeHolder() {
        return new Holder.Direct<>(getItem());
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public DataComponentPatch getComponentsPatch() {
        return DataComponentPatch.EMPTY;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.getItem() != second.getItem()) {
            return false;
        }
        return first.isEmpty() && second.isEmpty() || Objects.equals(first.components, second.components);
    }

    /** Ticks the item on the server side only. */
    public void inventoryTick(Level level, Entity entity, EquipmentSlot slot) {
        if (!isEmpty() && level instanceof ServerLevel serverLevel) {
            item.inventoryTick(this, serverLevel, entity, slot);
        }
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }
}
