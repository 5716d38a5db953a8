// Stand-in for Minecraft's HeaderAndFooterLayout (the game is not to be had here): a screen's contents
// between a 33-pixel header and a footer.
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/**
 * Unlike Minecraft's layout, which can hold header widgets and change the header's height, this
 * stub keeps the header an empty strip of fixed height.
 */
public class HeaderAndFooterLayout {
    private static final int HEADER_HEIGHT = 33;
    private final Screen screen;
    private final FrameLayout contents = new FrameLayout();
    private final FrameLayout footer = new FrameLayout();
    private int footerHeight = 33;

    public HeaderAndFooterLayout(Screen screen) { this.screen = screen; }

    public void setFooterHeight(int footerHeight) { this.footerHeight = footerHeight; }

    public int getHeaderHeight() { return HEADER_HEIGHT; }

    public int getContentHeight() { return screen.height - HEADER_HEIGHT - footerHeight; }

    public <T extends LayoutElement> T addToContents(T child) { return contents.addChild(child); }

    public <T extends LayoutElement> T addToFooter(T child) { return footer.addChild(child); }

    public void arrangeElements() {
        contents.arrangeElements();
        FrameLayout.centerInRectangle(contents, 0, HEADER_HEIGHT, screen.width, getContentHeight());
        footer.arrangeElements();
        FrameLayout.centerInRectangle(footer, 0, screen.height - footerHeight, screen.width, footerHeight);
    }

    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        contents.visitWidgets(visitor);
        footer.visitWidgets(visitor);
    }
}
