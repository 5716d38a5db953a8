// Stand-in for Minecraft's WidgetSprites (the game is not to be had here): the sprite ids of a button.
package net.minecraft.client.gui.components;

import net.minecraft.resources.Identifier;

public record WidgetSprites(Identifier enabled, Identifier disabled) {
}
