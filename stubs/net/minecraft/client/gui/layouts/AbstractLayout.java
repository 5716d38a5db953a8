// Stand-in for Minecraft's AbstractLayout (the game is not to be had here): children that move with
// the layout.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public abstract class AbstractLayout implements LayoutElement {
    protected final List<LayoutElement> children = new ArrayList<>();
    protected int x, y;

    public <T extends LayoutElement> T addChild(T child) {
        children.add(child);
        return child;
    }

    @Override public int getX() { return x; }
    @Override public int getY() { return y; }

    @Override
    public void setX(int x) {
        for (LayoutElement child : children) child.setX(child.getX() + x - this.x);
        this.x = x;
    }

    @Override
    public void setY(int y) {
        for (LayoutElement child : children) child.setY(child.getY() + y - this.y);
        this.y = y;
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        for (LayoutElement child : children) child.visitWidgets(visitor);
    }
}
