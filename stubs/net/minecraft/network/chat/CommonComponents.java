// Stand-in for Minecraft's CommonComponents (the game is not to be had here, nor its language files,
// so the game's own button texts are given as plain text).
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_CANCEL = Component.literal("Cancel");
    public static final Component GUI_DONE = Component.literal("Done");
}
