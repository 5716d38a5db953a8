// Stand-in for Minecraft's ObjectSelectionList (the game is not to be had here): a scrolling list of
// entries of which one is selected. The player's clicks and keys reach the entries themselves.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;
    private int scrollAmount;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    public List<E> children() { return entries; }

    protected int addEntry(E entry) {
        entry.list = this;
        entries.add(entry);
        return entries.size() - 1;
    }

    public E getSelected() { return selected; }

    public void setSelected(E entry) { selected = entry; }

    /** Scrolls so that the entry's row stands in the middle of the list. */
    protected void centerScrollOn(E entry) {
        // Only clamped below at zero; Minecraft's list also caps the scroll at its maximum, which
        // this stub does not track.
        scrollAmount = Math.max(0, entries.indexOf(entry) * itemHeight + itemHeight / 2 - height / 2);
    }

    public int getRowWidth() { return 220; }

    public void updateSize(int width, HeaderAndFooterLayout layout) {
        this.width = width;
        this.height = layout.getContentHeight();
        this.y = layout.getHeaderHeight();
    }

    public abstract static class Entry<E extends Entry<E>> {
        ObjectSelectionList<E> list;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract Component getNarration();

        public boolean keyPressed(KeyEvent event) { return false; }

        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }

        public int getContentYMiddle() {
            return list.y + list.entries.indexOf(this) * list.itemHeight - list.scrollAmount + list.itemHeight / 2;
        }
    }
}
