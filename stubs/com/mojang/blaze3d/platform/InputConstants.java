// Stand-in for Minecraft's InputConstants (the game is not to be had here): only the key type the mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYSYM }
}
