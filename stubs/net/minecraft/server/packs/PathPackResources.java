// Stand-in for Minecraft's PathPackResources (the game is not to be had here): a pack in a folder.
package net.minecraft.server.packs;

import java.nio.file.Path;

public class PathPackResources {
    public record PathResourcesSupplier(Path content) {
    }
}
