// Stand-in for Minecraft's Util (the game is not to be had here): files and links are handed to the
// desktop's opener, xdg-open.
package net.minecraft.util;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Util {
    private static final Logger LOGGER = LoggerFactory.getLogger("Util");

    public static OS getPlatform() { return OS.LINUX; }

    public enum OS {
        LINUX;

        public void openFile(File file) { open(file.getAbsolutePath()); }

        public void openUri(String uri) { open(uri); }

        private static void open(String target) {
            LOGGER.info("Opening {}", target);
            try {
                new ProcessBuilder("xdg-open", target).inheritIO().start();
            } catch (IOException e) {
                LOGGER.error("Couldn't open {}", target, e);
            }
        }
    }
}
