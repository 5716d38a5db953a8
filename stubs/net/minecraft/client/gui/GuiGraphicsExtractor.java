// Stand-in for Minecraft's GuiGraphicsExtractor (the game is not to be had here). Drawing belongs to
// the renderer, which the stand-in does not have, so nothing is drawn.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
    public void centeredText(Font font, String text, int x, int y, int color) {
    }
}
