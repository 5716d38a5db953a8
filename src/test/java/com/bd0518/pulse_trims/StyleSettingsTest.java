package com.bd0518.pulse_trims;

import static com.bd0518.pulse_trims.Host.CONFIG;
import static com.bd0518.pulse_trims.Host.PRESETS;
import static com.bd0518.pulse_trims.Host.presetFile;
import static com.bd0518.pulse_trims.Host.after;
import static com.bd0518.pulse_trims.Host.click;
import static com.bd0518.pulse_trims.Host.label;
import static com.bd0518.pulse_trims.Host.mc;
import static com.bd0518.pulse_trims.Host.nameField;
import static com.bd0518.pulse_trims.Host.option;
import static com.bd0518.pulse_trims.Host.pick;
import static com.bd0518.pulse_trims.Host.press;
import static com.bd0518.pulse_trims.Host.read;
import static com.bd0518.pulse_trims.Host.screen;
import static com.bd0518.pulse_trims.Host.slide;
import static com.bd0518.pulse_trims.Host.tooltip;
import static com.bd0518.pulse_trims.Host.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bd0518.pulse_trims.screens.PulseTrimsConfigScreen;
import com.bd0518.pulse_trims.screens.StyleListScreen;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J15-J17: adding and editing styles. */
class StyleSettingsTest {

    @BeforeEach
    void open() throws Exception {
        Host.reset();
        // Neon is the only custom style at the start, and its factory speed of 900 is the value
        // the rename and reset checks expect to get back.
        PulseTrimsPresetManager.createPreset(PulseTrimsConfig.Preset.builder("Neon").speed(900f).build());
        mc().gui.setScreen(new PulseTrimsConfigScreen(null));
        press("Style");
    }

    /**
     * Reads part.speed from parsed JSON; part is "current" or "factory" for a preset file, or a
     * built-in style's name for builtin-custom.json.
     */
    static float speed(JsonObject json, String part) { return json.getAsJsonObject(part).get("speed").getAsFloat(); }

    /**
     * Selects the style in the open list and opens its settings screen, so the style list must be
     * the current screen when this is called.
     */
    static void edit(String style) {
        click(style, false);
        press("Style Settings");
    }

    @Test
    void anAddedStyleIsSavedWithItsFactoryAndListedAfterTheBuiltIns() throws Exception {
        press("Add Style");
        assertEquals("Add Style", screen().getTitle().getString());
        nameField().insertText("Aurora");
        // Slider position 0.0 is expected to save speed 1, so the lowest speed the editor gives is
        // 1, not 0.
        slide("Speed", 0.0);
        press("Done");
        assertInstanceOf(StyleListScreen.class, screen());
        assertEquals(1f, speed(presetFile("Aurora"), "current"));
        assertEquals(1f, speed(presetFile("Aurora"), "factory"));
        // The five built-ins come first in their fixed order and custom styles follow them; Aurora
        // is listed before Neon even though Neon was created first.
        assertEquals(List.of("Classic Pulse", "Breathing", "Heartbeat", "Cyberpunk", "Dark-Only Pulse", "Aurora", "Neon"),
                PulseTrimsPresetManager.getPresets().stream().map(p -> p.name).toList());
    }

    @Test
    void theNameIsCheckedAsItIsTyped() {
        press("Add Style");
        assertFalse(widget("Done").active);
        assertEquals("Enter a name.", tooltip("Done"));
        // Each insertText replaces the whole field rather than appending, so each name in the loop
        // is checked on its own.
        for (String name : List.of("a/b", "a:b", "a\"b", "a|b")) {
            nameField().insertText(name);
            assertEquals("A name cannot contain \\ / : * ? \" < > |", tooltip("Done"), name);
        }
        // Duplicates are matched regardless of case, against a custom name (neon) and a built-in
        // name (BREATHING) alike.
        for (String name : List.of("neon", "BREATHING")) {
            nameField().insertText(name);
            assertEquals("A style with this name already exists.", tooltip("Done"), name);
            assertFalse(widget("Done").active);
        }
        nameField().insertText("  ");
        assertEquals("Enter a name.", tooltip("Done"));
        press("Cancel");

        // In the editor of an existing style its own name counts as free, but another style's name
        // still disables Done.
        edit("Neon");
        assertTrue(widget("Done").active, "its own name is allowed");
        nameField().insertText("Breathing");
        assertFalse(widget("Done").active);
        // onClose stands for Escape; because the name is invalid, Neon.json must still exist
        // afterwards, so no rename was written.
        screen().onClose();
        assertTrue(Files.exists(PRESETS.resolve("Neon.json")), "Escape with a bad name saves nothing");
    }

    @Test
    void aPastedStyleFillsTheNewStyle() throws Exception {
        press("Add Style");
        mc().keyboardHandler.setClipboard("not json");
        press("Paste");
        assertEquals("The clipboard holds no valid style.", tooltip("Paste"));
        // Speed 0 and hue 400 lie outside the editor's ranges; the assertions expect the hue shown
        // clamped to 360° and the speed saved as 1.
        mc().keyboardHandler.setClipboard("{\"name\":\"Pasted\",\"speed\":0,\"hue\":400,\"waveform\":\"square\",\"asymmetry\":\"1:3\",\"rippleMode\":\"radial\",\"dualWaveform\":\"sin\"}");
        press("Paste");
        assertEquals("Pasted", nameField().getValue());
        assertEquals("Hue Shift: 360°", label("Hue Shift"));
        press("Done");
        assertEquals(1f, speed(presetFile("Pasted"), "current"));
    }

    @Test
    void aRenamedCustomStyleKeepsItsFactoryAndResetRestoresIt() throws Exception {
        click("Neon", true);
        press("Style");
        edit("Neon");
        assertEquals("Neon", screen().getTitle().getString());
        assertFalse(widget("Reset").active);
        slide("Speed", 0.0);
        assertTrue(widget("Reset").active);
        nameField().insertText("Neon2");
        press("Done");
        // A rename removes the old file instead of keeping a copy, and the factory speed of 900
        // moves with the style into Neon2.json.
        assertFalse(Files.exists(PRESETS.resolve("Neon.json")));
        assertEquals(1f, speed(presetFile("Neon2"), "current"));
        assertEquals(900f, speed(presetFile("Neon2"), "factory"));
        assertEquals("Neon2", PulseTrimsConfig.getInstance().activePreset, "the active style stays active");
        press("Style Settings");
        assertEquals("Neon2", screen().getTitle().getString(), "and selected");
        press("Cancel");

        edit("Neon2");
        // Reset only changes the editor: Cancel afterwards leaves the file at speed 1, while
        // Escape writes the restored 900.
        press("Reset");
        assertEquals("Speed: 900", label("Speed"));
        press("Cancel");
        assertEquals(1f, speed(presetFile("Neon2"), "current"), "Cancel saves nothing");
        edit("Neon2");
        screen().onClose();
        assertEquals(900f, speed(presetFile("Neon2"), "current"), "Escape saves");
    }

    @Test
    void anEditedBuiltInIsKeptBesideItAndResetRemovesIt() throws Exception {
        // Edited built-ins get no preset file of their own; they are stored as entries keyed by
        // style name in this single file.
        Path custom = CONFIG.resolve("pulse-trims/builtin-custom.json");
        edit("Breathing");
        // A built-in's name field ignores typing, so its name stays Breathing.
        nameField().insertText("Other");
        assertEquals("Breathing", nameField().getValue());
        slide("Speed", 0.0);
        press("Done");
        assertEquals(1f, speed(PulseTrimsConfig.GSON.fromJson(read(custom), JsonObject.class), "Breathing"));
        // Reloading confirms that the saved edit is applied; index 1 is Breathing in the built-in
        // order.
        PulseTrimsPresetManager.loadAll();
        assertEquals(1f, PulseTrimsPresetManager.getPresets().get(1).speed);

        mc().gui.setScreen(new StyleListScreen(null));
        edit("Breathing");
        assertTrue(widget("Reset").active);
        press("Reset");
        // Reset on a built-in goes back to its shipped speed of 3000 and also drops its entry from
        // builtin-custom.json.
        assertEquals("Speed: 3000", label("Speed"));
        assertFalse(read(custom).contains("Breathing"));
    }

    @Test
    void optionsLockUntilTheValuesTheyDependOnAllowThem() {
        edit("Breathing");
        // Breathing's own values already unlock these options, unlike Neon's values, which are
        // checked below.
        assertTrue(option("Flicker Speed").active, "Breathing flickers");
        assertTrue(option("Fade In").active, "and has a cycle");
        press("Cancel");

        edit("Neon");
        // The option placed after Second Wave Strength is expected to stay locked until that
        // slider is raised, as checked further down.
        assertFalse(after("Second Wave Strength").active);
        for (String locked : List.of("Square Threshold", "Decay", "Peak Narrowness", "Green Offset",
                "Blue Offset", "Flicker Speed", "Fade In", "Fade Out", "Pause", "Flash Fade", "Flash Rate")) {
            assertFalse(option(locked).active, locked);
        }
        // Each waveform unlocks only its own parameter: square its threshold, exponential its
        // decay, gaussian its peak narrowness.
        pick(after("Waveform"), "square");
        assertTrue(option("Square Threshold").active);
        pick(after("Waveform"), "exponential");
        assertFalse(option("Square Threshold").active);
        assertTrue(option("Decay").active);
        pick(after("Waveform"), "gaussian");
        assertTrue(option("Peak Narrowness").active);
        slide("Second Wave Strength", 0.5);
        assertTrue(after("Second Wave Strength").active);
        slide("Colour Split", 0.5);
        assertTrue(option("Green Offset").active && option("Blue Offset").active);
        slide("Flicker", 0.5);
        assertTrue(option("Flicker Speed").active);
        slide("Flash Count", 0.5);
        assertTrue(option("Pause").active && option("Flash Fade").active && option("Flash Rate").active);
        slide("Cycle Length", 0.5);
        assertTrue(option("Fade In").active && option("Fade Out").active);
        // A cycle length locks Flash Rate again even though Flash Count is still raised.
        assertFalse(option("Flash Rate").active, "a cycle sets the flash rate");
        slide("Flicker", 0.0);
        // Options lock again as soon as the value they depend on returns to zero.
        assertFalse(option("Flicker Speed").active);
    }
}
