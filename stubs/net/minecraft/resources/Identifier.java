// Stand-in for Minecraft's Identifier (the game is not to be had here): a namespaced id.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
