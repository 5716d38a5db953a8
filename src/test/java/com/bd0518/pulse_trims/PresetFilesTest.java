/*
 * Checks how the preset manager reads, mends and writes the style files, and how the settings file
 * is written and read back. Each test begins from a first run, whose loadAll scans an empty
 * presets folder. A style file holds a "current" style and a "factory" copy. The tests write raw
 * JSON, call loadAll again and read the files and the list back.
 */
package com.bd0518.pulse_trims;

import static com.bd0518.pulse_trims.Host.PRESETS;
import static com.bd0518.pulse_trims.Host.SETTINGS;
import static com.bd0518.pulse_trims.Host.presetFile;
import static com.bd0518.pulse_trims.Host.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J18 and J19: the preset files and the settings file on disk. */
class PresetFilesTest {
    @BeforeEach
    void firstRun() throws Exception {
        Host.reset();
    }

    /**
     * Writes the text as given, so broken or partial JSON can be set up too.
     */
    static void write(String file, String json) throws Exception { Files.writeString(PRESETS.resolve(file + ".json"), json); }

    /**
     * The style names in list order.
     */
    static List<String> names() { return PulseTrimsPresetManager.getPresets().stream().map(p -> p.name).toList(); }

    @Test
    void loadAllReadsTheCustomFilesAndMendsThem() throws Exception {
        // Copycat's style claims a built-in's name, Other's and Gamma's inner names differ from
        // their file names, Broken is cut off, and Empty has no current style.
        write("Copycat", "{\"current\":{\"name\":\"Breathing\",\"speed\":1}}");
        write("Other", "{\"current\":{\"name\":\"heartbeat\",\"speed\":2},\"factory\":{\"name\":\"heartbeat\",\"speed\":2}}");
        write("Gamma", "{\"current\":{\"name\":\"Delta\",\"speed\":3}}");
        write("Broken", "{\"current\":");
        write("Empty", "{}");
        PulseTrimsPresetManager.loadAll();

        // The five built-ins come first, then the custom styles, here Gamma before Other; Copycat,
        // Broken and Empty are not listed.
        assertEquals(List.of("Classic Pulse", "Breathing", "Heartbeat", "Cyberpunk", "Dark-Only Pulse", "Gamma", "Other"), names());
        assertEquals(3000f, PulseTrimsPresetManager.getPresets().get(1).speed, "a file cannot stand in for a built-in");
        // The inner name is rewritten to the file name in both the current and the factory copy,
        // so Other no longer claims heartbeat.
        assertEquals("Other", presetFile("Other").getAsJsonObject("current").get("name").getAsString());
        assertEquals("Other", presetFile("Other").getAsJsonObject("factory").get("name").getAsString());
        assertEquals("Gamma", presetFile("Gamma").getAsJsonObject("current").get("name").getAsString());
        // Gamma's file had no factory copy; loadAll adds one made from its current style, with
        // speed 3.
        assertEquals(3f, presetFile("Gamma").getAsJsonObject("factory").get("speed").getAsFloat(), "a missing factory is added");
    }

    @Test
    void aMissingActiveStyleFallsBackToTheFirst() throws Exception {
        PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
        // The active style names no listed style, so loadAll falls back to the first, copies its
        // values (speed 5 becomes 7600) and saves the settings.
        cfg.activePreset = "Gone";
        cfg.speed = 5f;
        PulseTrimsPresetManager.loadAll();
        assertEquals("Classic Pulse", cfg.activePreset);
        assertEquals(7600f, cfg.speed);
        assertTrue(read(SETTINGS).contains("\"activePreset\": \"Classic Pulse\""));
    }

    @Test
    void factoryValuesComeFromTheCodeForBuiltInsAndFromTheFileForCustomStyles() throws Exception {
        PulseTrimsConfig.Preset breathing = PulseTrimsPresetManager.getPresets().get(1);
        breathing.speed = 1f;
        // A saved change to a built-in leaves its factory values alone: loadFactory still gives
        // the code's 3000.
        PulseTrimsPresetManager.saveBuiltinCustom("Breathing", breathing);
        assertEquals(3000f, PulseTrimsPresetManager.loadFactory(breathing).speed);

        PulseTrimsPresetManager.createPreset(PulseTrimsConfig.Preset.builder("Neon").speed(900f).build());
        PulseTrimsConfig.Preset neon = PulseTrimsConfig.Preset.builder("Neon").speed(5f).build();
        // For a custom style, the factory copy keeps what createPreset wrote (900), even after
        // updatePreset saves speed 5.
        PulseTrimsPresetManager.updatePreset(neon, "Neon");
        assertEquals(900f, PulseTrimsPresetManager.loadFactory(neon).speed);
        PulseTrimsConfig.Preset unsaved = PulseTrimsConfig.Preset.builder("Unsaved").build();
        // A style with no file is returned as its own factory, as the same object.
        assertSame(unsaved, PulseTrimsPresetManager.loadFactory(unsaved));
    }

    @Test
    void theSettingsFileIsWrittenOnFirstRunAndReadBack() throws Exception {
        assertTrue(read(SETTINGS).contains("\"mode\": \"pulse\""));
        PulseTrimsConfig.getInstance().mode = "glow";
        PulseTrimsConfig.getInstance().glowHue = 90f;
        PulseTrimsConfig.save();
        // Drops the cached instance, so the next getInstance reads the file again.
        Host.forget();
        assertEquals("glow", PulseTrimsConfig.getInstance().mode);
        assertEquals(90f, PulseTrimsConfig.getInstance().glowHue);

        // A file holding only glowHue: keys that are missing keep their defaults.
        Files.writeString(SETTINGS, "{\"glowHue\":45}");
        Host.forget();
        assertEquals(45f, PulseTrimsConfig.getInstance().glowHue);
        assertEquals("pulse", PulseTrimsConfig.getInstance().mode, "a missing key keeps its default");

        // An empty file and a cut-off file both give default settings, with glowHue 0.
        for (String bad : List.of("", "{\"glowHue\":")) {
            Files.writeString(SETTINGS, bad);
            Host.forget();
            assertEquals(0f, PulseTrimsConfig.getInstance().glowHue, bad);
        }
    }
}
