// Stand-in for Minecraft's LinearLayout (the game is not to be had here): children in a row or a
// column, spaced apart.
package net.minecraft.client.gui.layouts;

public class LinearLayout extends AbstractLayout {
    private final boolean vertical;
    private final LayoutSettings cellSettings = new LayoutSettings();
    private int spacing;

    private LinearLayout(boolean vertical) { this.vertical = vertical; }

    public static LinearLayout vertical() { return new LinearLayout(true); }

    public static LinearLayout horizontal() { return new LinearLayout(false); }

    public LinearLayout spacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public LayoutSettings defaultCellSetting() { return cellSettings; }

    @Override
    public void arrangeElements() {
        children.forEach(LayoutElement::arrangeElements);
        int width = getWidth();
        int pos = vertical ? y : x;
        for (LayoutElement child : children) {
            if (vertical) {
                child.setPosition(cellSettings.centerHorizontally ? x + (width - child.getWidth()) / 2 : x, pos);
                pos += child.getHeight() + spacing;
            } else {
                // Every child of a row is put at y whatever the cell settings, and
                // centerHorizontally is read only for columns; Minecraft's LinearLayout applies
                // its cell alignment and padding in both directions.
                child.setPosition(pos, y);
                pos += child.getWidth() + spacing;
            }
        }
    }

    @Override
    public int getWidth() { return vertical ? largest(true) : total(true); }

    @Override
    public int getHeight() { return vertical ? total(false) : largest(false); }

    private int largest(boolean width) {
        return children.stream().mapToInt(c -> width ? c.getWidth() : c.getHeight()).max().orElse(0);
    }

    private int total(boolean width) {
        int sum = children.stream().mapToInt(c -> width ? c.getWidth() : c.getHeight()).sum();
        return sum + spacing * Math.max(0, children.size() - 1);
    }
}
