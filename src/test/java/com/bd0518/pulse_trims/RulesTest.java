/*
 * Checks three rules without any screen: which changes since the last snapshot make needsReload
 * true in each mode, the bounds that clamp pulls every style field into, and contentEquals
 * ignoring only the name. Only the first test resets files and settings; the other two build
 * styles in memory.
 */
package com.bd0518.pulse_trims;

import static java.util.Map.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules the settings rest on: what needs a reload, the bounds of a style, and style equality. */
class RulesTest {
    @Test
    void needsReloadCountsTheFieldsOfTheSnapshotsMode() throws Exception {
        Host.reset();
        PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
        cfg.speed = 1f;
        // Before the first takeSnapshot, needsReload is false even after a change.
        assertFalse(cfg.needsReload(), "no snapshot, no change");
        PulseTrimsConfig.takeSnapshot();
        cfg.activePreset = "Other";
        cfg.glowHue = 10f;
        // In pulse mode, the active style's name and the glow fields are not compared.
        assertFalse(cfg.needsReload(), "the name and the glow fields do not count in pulse mode");
        cfg.rippleMode = "radial";
        assertTrue(cfg.needsReload());
        // Each change is undone before the next one (vertical and 0 match the snapshot), so each
        // true result rests on one field alone.
        cfg.rippleMode = "vertical";
        cfg.flashCount = 2;
        assertTrue(cfg.needsReload());
        cfg.flashCount = 0;
        cfg.mode = "glow";
        assertTrue(cfg.needsReload());

        // A new snapshot taken in glow mode: now a pulse field such as speed is ignored, and a
        // glow field such as glowTintB counts.
        PulseTrimsConfig.takeSnapshot();
        cfg.speed = 2f;
        assertFalse(cfg.needsReload(), "the pulse fields do not count in glow mode");
        cfg.glowTintB = 2f;
        assertTrue(cfg.needsReload());
    }

    /**
     * The lower and upper bound of each number field of a style, under its JSON name: index 0 is
     * the low bound, index 1 the high bound.
     */
    static final Map<String, float[]> BOUNDS = Map.ofEntries(
            entry("speed", new float[] {1f, 50000f}), entry("curve", new float[] {1f, 5f}), entry("boost", new float[] {1f, 5f}),
            entry("ripple", new float[] {-30f, 30f}), entry("tintR", new float[] {0.5f, 3f}), entry("tintG", new float[] {0.5f, 3f}),
            entry("tintB", new float[] {0.5f, 3f}), entry("saturation", new float[] {0.5f, 2f}), entry("dualFreq", new float[] {0f, 50000f}),
            entry("dualAmp", new float[] {0f, 1f}), entry("envLight", new float[] {0f, 1f}), entry("noise", new float[] {0f, 1f}),
            entry("flashCount", new float[] {0f, 10f}), entry("pauseLength", new float[] {0f, 1f}), entry("burstFade", new float[] {0f, 1f}),
            entry("intervalJitter", new float[] {0f, 1f}), entry("cycleLength", new float[] {0f, 20f}), entry("rampIn", new float[] {0f, 1f}),
            entry("rampOut", new float[] {0f, 1f}), entry("darkFloor", new float[] {0f, 1f}), entry("chromaShift", new float[] {0f, 1f}),
            entry("noiseSpeed", new float[] {0.1f, 50f}), entry("chromaRatioG", new float[] {0f, 1f}), entry("chromaRatioB", new float[] {0f, 1f}),
            entry("expDecay", new float[] {1f, 20f}), entry("gaussWidth", new float[] {1f, 10f}), entry("flashFreq", new float[] {1f, 120f}),
            entry("squareDuty", new float[] {0f, 1f}), entry("hue", new float[] {0f, 360f}));

    @Test
    void clampPullsEveryValueToItsNearestBound() {
        // Side 0 sets every field to -1,000,000 and side 1 to 1,000,000; after clamp each field
        // reads back as its bound on that side, e.g. speed gives 1 and then 50000, ripple -30 and
        // then 30.
        for (int side = 0; side < 2; side++) {
            JsonObject json = new JsonObject();
            json.addProperty("name", "Wild");
            json.addProperty("waveform", "any");
            for (String field : BOUNDS.keySet()) json.addProperty(field, side == 0 ? -1_000_000 : 1_000_000);
            PulseTrimsConfig.Preset preset = PulseTrimsConfig.GSON.fromJson(json, PulseTrimsConfig.Preset.class);
            preset.clamp();
            JsonObject clamped = PulseTrimsConfig.GSON.toJsonTree(preset).getAsJsonObject();
            for (var bound : BOUNDS.entrySet()) assertEquals(bound.getValue()[side], clamped.get(bound.getKey()).getAsFloat(), bound.getKey());
            assertEquals("Wild", preset.name);
            // Strings are not clamped: an unknown waveform such as "any" stays as it is.
            assertEquals("any", preset.waveform);
        }
        PulseTrimsConfig.Preset inside = PulseTrimsConfig.Preset.builder("In").speed(7600f).curve(2.2f).tintR(1f).tintG(1f).tintB(1f).saturation(1f).boost(1.4f).build();
        // Clamps a clone, so the original can still serve as the reference.
        PulseTrimsConfig.Preset copy = PulseTrimsPresetManager.clone(inside);
        copy.clamp();
        assertTrue(copy.contentEquals(inside), "values inside the bounds stay");
    }

    @Test
    void contentEqualsComparesEverythingButTheName() {
        PulseTrimsConfig.Preset a = PulseTrimsConfig.Preset.builder("A").speed(5f).build();
        PulseTrimsConfig.Preset b = PulseTrimsConfig.Preset.builder("B").speed(5f).build();
        assertTrue(a.contentEquals(b));
        // A string field (dualWaveform) counts toward equality; copyFrom then restores a's
        // content, so the next false comes from the int flashCount alone.
        b.dualWaveform = "square";
        assertFalse(a.contentEquals(b));
        b.copyFrom(a);
        b.flashCount = 1;
        assertFalse(a.contentEquals(b));
        // Null gives false rather than an exception.
        assertFalse(a.contentEquals(null));
    }
}
