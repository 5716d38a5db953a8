// Stand-in for Minecraft's Font (the game is not to be had here): no glyphs are drawn, so every
// character is taken as 6 pixels wide.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) { return text.length() * 6; }
}
