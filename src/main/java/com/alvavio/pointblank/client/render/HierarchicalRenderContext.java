package com.alvavio.pointblank.client.render;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The item being drawn on this thread and the items it is drawn within, innermost last: a gun, then
 * each attachment drawn on it. Open while the item's render state is captured; closing a context
 * makes the enclosing one current again.
 */
public final class HierarchicalRenderContext implements AutoCloseable {
    /**
     * Push adds at the head, so peek returns the innermost context and peekLast the outermost.
     */
    private static final ThreadLocal<Deque<HierarchicalRenderContext>> CONTEXTS = ThreadLocal.withInitial(ArrayDeque::new);

    private final ItemStack itemStack;
    private final ItemDisplayContext itemDisplayContext;
    /**
     * Attributes belong to this context only. A nested context does not see its parent's
     * attributes.
     */
    private final Map<String, Object> attributes = new HashMap<>();

    private HierarchicalRenderContext(ItemStack itemStack, ItemDisplayContext itemDisplayContext) {
        this.itemStack = itemStack;
        this.itemDisplayContext = itemDisplayContext;
    }

    /**
     * Opens a context for the item drawn next, within the current one.
     */
    public static HierarchicalRenderContext push(ItemStack itemStack, ItemDisplayContext itemDisplayContext) {
        HierarchicalRenderContext context = new HierarchicalRenderContext(itemStack, itemDisplayContext);
        CONTEXTS.get().push(context);
        return context;
    }

    /**
     * The innermost open context; null when no item is being drawn.
     */
    @Nullable
    public static HierarchicalRenderContext current() {
        return CONTEXTS.get().peek();
    }

    /**
     * The stack of the outermost open context, the gun the others are drawn on; null when none is
     * open.
     */
    @Nullable
    public static ItemStack getRootItemStack() {
        // The tail of the deque is the first context pushed that is still open.
        HierarchicalRenderContext root = CONTEXTS.get().peekLast();
        return root != null ? root.itemStack : null;
    }

    public ItemDisplayContext getItemDisplayContext() {
        return itemDisplayContext;
    }

    /**
     * Null when this context has no such attribute.
     */
    @Nullable
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    @Override
    public void close() {
        // This removes by identity instead of popping, so closing out of order removes the right
        // entry. Closing twice does nothing the second time.
        CONTEXTS.get().remove(this);
    }
}
