// Stand-in for Minecraft's Options (the game is not to be had here): only its type is used.
package net.minecraft.client;

public class Options {
}
