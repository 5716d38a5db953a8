/*
 * Drives the style list opened from the config screen. Each test starts from a first run with one
 * custom style, Neon at speed 900, and the list already open over the config screen. Entries are
 * found by their narration and are clicked or sent Enter, and buttons act on the selected entry.
 * Import, Open Folder and the file watcher are checked through files: Import's picker reads paths
 * from a file the test writes first, and Open Folder's result appears in a file some time later.
 */
package com.bd0518.pulse_trims;

import static com.bd0518.pulse_trims.Host.PRESETS;
import static com.bd0518.pulse_trims.Host.click;
import static com.bd0518.pulse_trims.Host.entry;
import static com.bd0518.pulse_trims.Host.label;
import static com.bd0518.pulse_trims.Host.mc;
import static com.bd0518.pulse_trims.Host.press;
import static com.bd0518.pulse_trims.Host.read;
import static com.bd0518.pulse_trims.Host.saved;
import static com.bd0518.pulse_trims.Host.screen;
import static com.bd0518.pulse_trims.Host.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bd0518.pulse_trims.screens.PulseTrimsConfigScreen;
import com.bd0518.pulse_trims.screens.StyleListScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J10-J14, J18's reload: the style list. */
class StyleListTest {
    /**
     * The config screen under the list, compared by identity once the list closes.
     */
    Screen config;

    @BeforeEach
    void open() throws Exception {
        Host.reset();
        PulseTrimsPresetManager.createPreset(PulseTrimsConfig.Preset.builder("Neon").speed(900f).build());
        mc().gui.setScreen(config = new PulseTrimsConfigScreen(null));
        press("Style");
    }

    @Test
    void aChosenStyleIsAppliedSavedAndShownOnTheConfigScreen() throws Exception {
        assertInstanceOf(StyleListScreen.class, screen());
        // A single click only selects; Done applies the selection, saves it and returns, and both
        // the Style label and the live speed (3000) show Breathing.
        click("Breathing", false);
        press("Done");
        assertSame(config, screen());
        assertEquals("Breathing", saved().activePreset);
        assertEquals("Style: Breathing", label("Style"));
        assertEquals(3000f, PulseTrimsConfig.getInstance().speed);
    }

    @Test
    void aDoubleClickOrEnterChoosesAtOnce() throws Exception {
        // A double click, or Enter on an entry, chooses at once with no Done and returns to the
        // config screen.
        click("Neon", true);
        assertSame(config, screen());
        assertEquals("Neon", saved().activePreset);
        press("Style");
        Host.enter("Heartbeat");
        assertSame(config, screen());
        assertEquals("Heartbeat", saved().activePreset);
    }

    @Test
    void aDeletedStyleLeavesTheListAndTheActiveOneFallsBack() throws Exception {
        click("Neon", true);
        press("Style");
        click("Breathing", false);
        // Delete is inactive for a built-in and active for a custom style. The first press opens a
        // prompt titled "Delete Neon?", and the prompt's own Delete removes both the file and the
        // entry.
        assertFalse(widget("Delete").active, "built-ins cannot be deleted");
        click("Neon", false);
        press("Delete");
        assertEquals("Delete Neon?", screen().getTitle().getString());
        press("Cancel");
        assertNotNull(entry("Neon"));
        press("Delete");
        press("Delete");
        assertFalse(Files.exists(PRESETS.resolve("Neon.json")));
        assertNull(entry("Neon"));
        // Neon was the active style, so after deleting it the active style falls back to the
        // first.
        assertEquals("Classic Pulse", saved().activePreset);
        press("Done");
        assertSame(config, screen());
    }

    @Test
    void copyPutsTheStyleOnTheClipboard() {
        click("Heartbeat", false);
        press("Copy");
        // Copy puts the style on the clipboard as JSON; parsing it back gives Heartbeat's name and
        // its speed of 8000.
        PulseTrimsConfig.Preset copied = PulseTrimsConfig.GSON.fromJson(mc().keyboardHandler.getClipboard(), PulseTrimsConfig.Preset.class);
        assertEquals("Heartbeat", copied.name);
        assertEquals(8000f, copied.speed);
    }

    @Test
    void importedFilesAreCopiedUnderFreeNames() throws Exception {
        Path from = Files.createDirectories(Path.of("target/import"));
        Files.writeString(from.resolve("Neon.json"), "{\"current\":{\"name\":\"Neon\",\"speed\":100}}");
        Files.writeString(from.resolve("Wave.json"), "{\"current\":{\"name\":\"Wave\",\"speed\":200}}");
        // The answer file holds the two absolute paths joined by "|", which the picker returns
        // when Import is pressed.
        Files.writeString(Path.of("target/zenity-answer"), from.toAbsolutePath().resolve("Neon.json") + "|" + from.toAbsolutePath().resolve("Wave.json"));
        press("Import");
        // The imported Neon clashes with the existing one, so the existing file keeps 900 and the
        // import goes to "Neon (1)"; Wave has no clash and keeps its name.
        assertTrue(read(PRESETS.resolve("Neon.json")).contains("900"));
        assertTrue(read(PRESETS.resolve("Neon (1).json")).contains("\"speed\": 100"));
        assertNotNull(entry("Neon (1)"));
        assertNotNull(entry("Wave"));
    }

    @Test
    void openFolderHandsThePresetsFolderToTheDesktop() throws Exception {
        Path opened = Path.of("target/opened");
        Files.deleteIfExists(opened);
        press("Open Folder");
        // The folder opens in the background, so this polls up to 100 × 50 ms (5 s) for the output
        // file, which should hold the folder's absolute path.
        for (int i = 0; i < 100 && !Files.exists(opened); i++) Thread.sleep(50);
        assertEquals(PRESETS.toAbsolutePath().toString(), read(opened).strip());
    }

    @Test
    void aFileTheWatcherSeesIsListedWhenTheListOpensAgain() throws Exception {
        Files.writeString(PRESETS.resolve("Later.json"), "{\"current\":{\"name\":\"Later\",\"speed\":5}}");
        // The watcher picks up the new file in the background, but the list refreshes only when it
        // opens again, so the loop closes and reopens it every 50 ms, up to 100 times.
        for (int i = 0; i < 100 && entry("Later") == null; i++) {
            Thread.sleep(50);
            press("Done");
            press("Style");
        }
        assertNotNull(entry("Later"));
    }
}
