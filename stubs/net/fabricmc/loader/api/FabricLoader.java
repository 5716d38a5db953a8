// Stand-in for Fabric Loader's FabricLoader (Fabric Loader is not to be had here). The game dir is
// the working directory, or the one the system property "game.dir" names.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() { return INSTANCE; }

    /** {@code <game dir>/config}, made when missing. */
    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty("game.dir", "")).toAbsolutePath().resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
