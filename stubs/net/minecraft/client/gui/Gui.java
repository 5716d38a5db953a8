// Stand-in for Minecraft's Gui (the game is not to be had here): holds the open screen. A screen
// that is set is laid out for a fixed 854x480 window.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;

    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }

    /** Opens the screen, or closes the open one when given null. */
    public void setScreen(Screen newScreen) {
        screen = newScreen;
        if (newScreen != null) newScreen.init(minecraft, WIDTH, HEIGHT);
    }
}
