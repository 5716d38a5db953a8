// Stand-in for Minecraft's Screen (the game is not to be had here): nothing is drawn. The first time
// a screen is opened its widgets are built by init(); when it is opened again they are repositioned.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private boolean initialized;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** The screen's widgets, in the order they were added. */
    public List<AbstractWidget> children() { return children; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (initialized) {
            repositionElements();
        } else {
            initialized = true;
            init();
        }
    }

    protected void init() {}

    protected void repositionElements() { rebuildWidgets(); }

    protected void rebuildWidgets() {
        children.clear();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    /** Focus moves the keyboard caret, which the stand-in does not draw. */
    protected void setInitialFocus(AbstractWidget widget) {}

    /** Escape. */
    public void onClose() { minecraft.gui.setScreen(null); }
}
