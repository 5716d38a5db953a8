// Stand-in for Minecraft's LayoutSettings (the game is not to be had here): how a layout's cells align.
package net.minecraft.client.gui.layouts;

public class LayoutSettings {
    boolean centerHorizontally;

    public LayoutSettings alignHorizontallyCenter() {
        centerHorizontally = true;
        return this;
    }
}
