// Stand-in for Minecraft's PackType (the game is not to be had here): the client's resource packs.
package net.minecraft.server.packs;

public enum PackType { CLIENT_RESOURCES }
