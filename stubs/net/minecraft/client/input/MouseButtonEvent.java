// Stand-in for Minecraft's MouseButtonEvent (the game is not to be had here): a mouse click.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
