/*
 * Drives the mod's config screen the way a player would: each test starts from a first run with
 * the screen open and no parent, presses widgets by their labels, and checks both the labels on
 * screen and the settings read back from their file. A changed mode is saved on Done or close and
 * then confirmed in a prompt, and the shader is written only after Apply. Glow Settings opens a
 * child screen that saves on Done or Escape but not on Cancel, and then returns to this same
 * config screen.
 */
package com.bd0518.pulse_trims;

import static com.bd0518.pulse_trims.Host.SHADER;
import static com.bd0518.pulse_trims.Host.label;
import static com.bd0518.pulse_trims.Host.mc;
import static com.bd0518.pulse_trims.Host.press;
import static com.bd0518.pulse_trims.Host.read;
import static com.bd0518.pulse_trims.Host.saved;
import static com.bd0518.pulse_trims.Host.screen;
import static com.bd0518.pulse_trims.Host.slide;
import static com.bd0518.pulse_trims.Host.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bd0518.pulse_trims.screens.GlowSettingsScreen;
import com.bd0518.pulse_trims.screens.PulseTrimsConfigScreen;

import java.nio.file.Files;
import java.util.Map;

import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J6-J9: the config screen's mode, reset, links and glow settings. */
class ConfigScreenTest {
    /**
     * The screen opened in setup; assertSame against it shows that a prompt or child screen went
     * back to this very instance rather than to a new one.
     */
    Screen config;

    @BeforeEach
    void open() throws Exception {
        // Wipes the mod's files and cached settings, so every test starts with the pulse mode and
        // the first style.
        Host.reset();
        // With a null parent, closing the screen leaves no screen open, which is what
        // assertNull(screen()) checks.
        config = new PulseTrimsConfigScreen(null);
        mc().gui.setScreen(config);
    }

    @Test
    void aNewModeIsSavedAndAppliedAfterThePrompt() throws Exception {
        // Each press moves the mode one step, pulse to glow to off and back, as the later tests
        // show: two presses give off, three return to pulse.
        press("Mode");
        assertEquals("Mode: Glow", label("Mode"));
        // Done saves before it asks, so the file already says glow while the ConfirmScreen is
        // showing.
        press("Done");
        assertEquals("glow", saved().mode);
        assertInstanceOf(ConfirmScreen.class, screen());
        // Apply writes the shader and closes the prompt; with no parent, no screen is left.
        press("Apply");
        assertTrue(read(SHADER).contains("color = glow;"));
        assertNull(screen());
    }

    @Test
    void cancelDropsTheModeAndThePromptsCancelReturnsToTheScreen() throws Exception {
        press("Mode");
        // Cancel on the config screen itself drops the pending mode, and the file keeps the
        // default.
        press("Cancel");
        assertEquals("pulse", saved().mode);

        mc().gui.setScreen(config = new PulseTrimsConfigScreen(null));
        press("Mode");
        press("Mode");
        // Closing with a changed mode (off) saves it and opens the same prompt as Done; the
        // prompt's Cancel goes back to the open screen, and without Apply no shader file exists.
        config.onClose();
        press("Cancel");
        assertSame(config, screen());
        assertEquals("off", saved().mode);
        assertFalse(Files.exists(SHADER), "the shader waits for Apply");
    }

    @Test
    void doneWithNothingChangedAsksNothing() {
        // Three presses bring the mode back to pulse, so Done finds nothing changed and closes
        // without a prompt.
        press("Mode");
        press("Mode");
        press("Mode");
        press("Done");
        assertNull(screen());
    }

    @Test
    void resetGoesBackToPulseAndTheFirstStyle() throws Exception {
        PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
        // Index 1 is Breathing, so the screen opens with a style that differs from the one Reset
        // restores.
        cfg.applyPreset(PulseTrimsPresetManager.getPresets().get(1));
        mc().gui.setScreen(new PulseTrimsConfigScreen(null));
        press("Mode");
        // Reset is active only while the values differ from pulse and the first style: it turns
        // off after pressing it and on again after one more Mode press.
        assertTrue(widget("Reset").active);
        press("Reset");
        assertEquals("Mode: Pulse", label("Mode"));
        assertEquals("Style: Classic Pulse", label("Style"));
        assertEquals("Classic Pulse", saved().activePreset);
        // Ripple 0 comes from Classic Pulse, the first style, which Reset applies and saves.
        assertEquals(0f, saved().ripple);
        assertFalse(widget("Reset").active);
        press("Mode");
        assertTrue(widget("Reset").active);
    }

    @Test
    void eachLinkAsksBeforeOpeningItsAddress() {
        // Each button's prompt shows the address it would open as its message; Cancel returns to
        // this screen, so nothing is opened.
        Map<String, String> links = Map.of(
                "GitHub", "https://code.example/example-author/pulse-trims/issues",
                "Discord", "https://chat.example/invite/pulse-trims",
                "Pulse Trims", "https://mods.example/mod/pulse-trims",
                "By Example Author", "https://mods.example/user/example-author");
        links.forEach((button, url) -> {
            press(button);
            assertEquals(url, ((ConfirmScreen) screen()).getMessage().getString());
            press("Cancel");
            assertSame(config, screen());
        });
    }

    @Test
    void glowSettingsAreSavedOnDoneAndEscapeOnly() throws Exception {
        press("Glow Settings");
        assertInstanceOf(GlowSettingsScreen.class, screen());
        // Reset starts inactive because the glow values are at their defaults; the slider at its
        // right end gives brightness 5.00, its maximum.
        assertFalse(widget("Reset").active);
        slide("Brightness", 1.0);
        assertEquals("Brightness: 5.00", label("Brightness"));
        assertTrue(widget("Reset").active);
        // Cancel throws the change away, so the file keeps the default brightness of 1.4.
        press("Cancel");
        assertSame(config, screen());
        assertEquals(1.4f, saved().glowBoost);

        press("Glow Settings");
        // Half way along the hue slider gives 0.5 × 360 = 180 degrees, which Done saves.
        slide("Hue Shift", 0.5);
        press("Done");
        assertEquals(180f, saved().glowHue);

        press("Glow Settings");
        // The left end of the red tint slider is 0.5; closing with Escape saves like Done and
        // returns to the config screen.
        slide("Red Tint", 0.0);
        screen().onClose();
        assertEquals(0.5f, saved().glowTintR);
        assertSame(config, screen());
    }

    @Test
    void glowResetRestoresTheDefaults() throws Exception {
        // Changed in memory only, so the glow screen opens away from the defaults; Reset brings
        // back 1.40 and turns itself off, and Done saves the default.
        PulseTrimsConfig.getInstance().glowBoost = 3f;
        press("Glow Settings");
        press("Reset");
        assertEquals("Brightness: 1.40", label("Brightness"));
        assertFalse(widget("Reset").active);
        press("Done");
        assertEquals(1.4f, saved().glowBoost);
    }
}
