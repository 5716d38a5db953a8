// Stand-in for Minecraft's PackSelectionConfig (the game is not to be had here): whether a pack is
// required, where it goes in the order and whether it may move.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
