// Stand-in for Minecraft's scrolling list of rows: rows of one height, a selection and a scroll amount.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget
        implements ContainerEventHandler {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    /** Rows that do not fill the list are centred in it. */
    protected boolean centerListVertically = true;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private E selected;
    private E focused;

    protected AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, CommonComponents.EMPTY);
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    @Override
    public List<E> children() {
        return children;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        repositionEntries();
        return children.size() - 1;
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
        focused = null;
        setScrollAmount(0);
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    @Override
    public E getFocused() {
        return focused;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setFocused(GuiEventListener focused) {
        this.focused = (E) focused;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    protected int scrollBarX() {
        return getRowLeft() + getRowWidth() + 6;
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    public int maxScrollAmount() {
        return Math.max(0, children.size() * itemHeight - height);
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, maxScrollAmount()));
        repositionEntries();
    }

    /** Places every row below the one before it, moved up by the scroll amount. */
    protected void repositionEntries() {
        int contentHeight = children.size() * itemHeight;
        int top = getY() - (int) scrollAmount;
        if (centerListVertically && contentHeight < height) {
            top = getY() + (height - contentHeight) / 2;
        }
        for (int i = 0; i < children.size(); i++) {
            E entry = children.get(i);
            entry.setBounds(getRowLeft(), top + i * itemHeight, getRowWidth(), itemHeight);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only the rows are drawn, and rows wholly outside the list are skipped rather than
        // clipped; Minecraft also draws the list's background and scroll bar and clips rows to the
        // list.
        repositionEntries();
        for (E entry : children) {
            if (entry.getY() + itemHeight <= getY() || entry.getY() >= getY() + height) {
                continue;
            }
            if (entry == selected) {
                renderSelection(guiGraphics, entry, 0xFF808080);
            }
            entry.renderContent(guiGraphics, mouseX, mouseY, entry.isMouseOver(mouseX, mouseY), partialTick);
        }
    }

    /**
     * The whole row is filled with one colour here; Minecraft draws an outline in the given colour
     * around a black inside.
     */
    protected void renderSelection(GuiGraphics guiGraphics, E entry, int backgroundColor) {
        guiGraphics.fill(entry.getX(), entry.getY(), entry.getX() + entry.getWidth(),
                entry.getY() + entry.getHeight(), backgroundColor);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= getX() && mouseY >= getY() && mouseX < getRight() && mouseY < getY() + height;
    }

    /** The row under the mouse gets the click; a row that takes it gets the focus. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        if (!isMouseOver(event.x(), event.y())) {
            return false;
        }
        for (E entry : children) {
            if (entry.isMouseOver(event.x(), event.y()) && entry.mouseClicked(event, isDoubleClick)) {
                setFocused(entry);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY)) {
            return false;
        }
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private int x;
        private int y;
        private int width;
        private int height;

        void setBounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** The content sits 2 px inside the row on each side. */
        public int getContentY() {
            return y + 2;
        }

        public int getContentXMiddle() {
            return x + width / 2;
        }

        public int getContentYMiddle() {
            return y + height / 2;
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }

        public abstract void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean isHovering,
                float partialTick);
    }
}
