// Stand-in for Minecraft's FrameLayout (the game is not to be had here): children centred in a frame
// at least as wide as its minimum.
package net.minecraft.client.gui.layouts;

public class FrameLayout extends AbstractLayout {
    private int minWidth;

    public void setMinWidth(int minWidth) { this.minWidth = minWidth; }

    public static void centerInRectangle(LayoutElement element, int x, int y, int width, int height) {
        element.setPosition(x + (width - element.getWidth()) / 2, y + (height - element.getHeight()) / 2);
    }

    @Override
    public void arrangeElements() {
        for (LayoutElement child : children) {
            child.arrangeElements();
            centerInRectangle(child, x, y, getWidth(), getHeight());
        }
    }

    @Override
    public int getWidth() {
        return Math.max(minWidth, children.stream().mapToInt(LayoutElement::getWidth).max().orElse(0));
    }

    @Override
    public int getHeight() { return children.stream().mapToInt(LayoutElement::getHeight).max().orElse(0); }
}
