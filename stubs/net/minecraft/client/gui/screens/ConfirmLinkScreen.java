// Stand-in for Minecraft's ConfirmLinkScreen (the game is not to be had here): asks before a link is
// handed to the desktop, then returns to the screen it came from.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

public class ConfirmLinkScreen extends ConfirmScreen {
    private ConfirmLinkScreen(Screen lastScreen, String url) {
        super(open -> {
            if (open) Util.getPlatform().openUri(url);
            Minecraft.getInstance().gui.setScreen(lastScreen);
        }, Component.literal("Open this link?"), Component.literal(url), Component.literal("Open"), CommonComponents.GUI_CANCEL);
    }

    public static void confirmLinkNow(Screen lastScreen, String url) {
        Minecraft.getInstance().gui.setScreen(new ConfirmLinkScreen(lastScreen, url));
    }
}
