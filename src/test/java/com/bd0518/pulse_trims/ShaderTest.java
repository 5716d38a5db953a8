/*
 * Checks the GLSL text that the generator builds from the settings by searching for exact lines.
 * Each test starts from a first run with the default style. generatePulse and generateGlow return
 * text without writing it, while writeToConfig writes the shader for the current mode. Numbers are
 * matched character for character, so their formats matter: some print with seven decimals
 * (0.2500000), some in short form (7600.0, 2.5), and all with a dot.
 */
package com.bd0518.pulse_trims;

import static com.bd0518.pulse_trims.Host.SHADER;
import static com.bd0518.pulse_trims.Host.read;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bd0518.pulse_trims.shader.ShaderGenerator;

import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J5: the shader written for each mode, and each choice of a style reaching it. */
class ShaderTest {
    /**
     * The live settings that the generator reads; tests change its fields directly.
     */
    PulseTrimsConfig cfg;

    @BeforeEach
    void firstRun() throws Exception {
        Host.reset();
        cfg = PulseTrimsConfig.getInstance();
    }

    @Test
    void theModeChoosesTheShaderAndItsValues() throws Exception {
        // Heartbeat (index 2) gives speed 8000 and 3.0 as the pow exponent; a ripple of 0 with no
        // ripple mode prints as 0.0 * 0.0000000.
        cfg.applyPreset(PulseTrimsPresetManager.getPresets().get(2));
        ShaderGenerator.writeToConfig();
        assertTrue(read(SHADER).contains("float angle = (time + j) * 8000.0 + 0.0 * 0.0000000;"));
        assertTrue(read(SHADER).contains("float pulseR = pow(rawPulseR, 3.0);"));

        // In glow mode, glowBoost scales the color and glowHue becomes h.
        cfg.mode = "glow";
        cfg.glowBoost = 2.5f;
        cfg.glowHue = 30f;
        ShaderGenerator.writeToConfig();
        assertTrue(read(SHADER).contains("vec4 glow = vec4(color.rgb * vec3(1.0, 1.0, 1.0) * 2.5, color.a);"));
        assertTrue(read(SHADER).contains("float h = 30.0000000;"));

        // Off writes a plain shader with no trim test, only the light map.
        cfg.mode = "off";
        ShaderGenerator.writeToConfig();
        assertFalse(read(SHADER).contains("isTrim"));
        assertTrue(read(SHADER).contains("color *= lightMapColor;"));
    }

    /**
     * Generates from the live instance without touching the file; the expected text doubles as the
     * failure message.
     */
    static void reaches(String expected) {
        String shader = ShaderGenerator.generatePulse(PulseTrimsConfig.getInstance());
        assertTrue(shader.contains(expected), expected);
    }

    @Test
    void eachWaveformAsymmetryAndRippleReachesTheShader() {
        // Duty 0.3, decay 2 and width 3 show up in the square, exponential and gaussian lines.
        cfg.squareDuty = 0.3f;
        cfg.expDecay = 2f;
        cfg.gaussWidth = 3f;
        Map.of("sin", "float rawPulseR = 0.5 + 0.5 * sin(warped * 6.283185307);",
                "triangle", "float rawPulseR = 1.0 - abs(2.0 * warped - 1.0);",
                "sawtooth", "float rawPulseR = warped;",
                "square", "float rawPulseR = step(0.3000000, warped);",
                "half-sine", "float rawPulseR = max(0.0, sin(warped * 6.283185307));",
                "exponential", "float rawPulseR = exp(-warped * 2.0000000);",
                "gaussian", "float rawPulseR = exp(-pow((warped - 0.5) * 3.0000000, 2.0));").forEach((waveform, expected) -> {
            cfg.waveform = waveform;
            reaches(expected);
            // The green line is derived from the red one: for triangle, "float rawPulseG = chroma
            // > 0.0 ? 1.0 - abs(2.0 * warpedG - 1.0) : rawPulseR;".
            reaches(expected.replace("rawPulseR = ", "rawPulseG = chroma > 0.0 ? ").replace("warped", "warpedG").replace(";", " : rawPulseR;"));
        });
        // fast-rise and 1:2 give a rise of 1/3, slow-rise and 2:1 give 2/3, 1:3 gives 0.25 and 3:1
        // gives 0.75; symmetric uses the phase unchanged.
        Map.of("symmetric", "phase;", "fast-rise", "asymWarp(phase, 0.3333333);", "1:2", "asymWarp(phase, 0.3333333);",
                "slow-rise", "asymWarp(phase, 0.6666667);", "2:1", "asymWarp(phase, 0.6666667);",
                "1:3", "asymWarp(phase, 0.2500000);", "3:1", "asymWarp(phase, 0.7500000);").forEach((asymmetry, expected) -> {
            cfg.asymmetry = asymmetry;
            reaches("float warped = " + expected);
        });
        // A ripple of 0.5 prints as 10.0000000 in each angle line, that is 0.5 × 20.
        cfg.ripple = 0.5f;
        Map.of("none", "0.0", "vertical", "texCoord0.y", "horizontal", "texCoord0.x", "radial", "length(texCoord0 - vec2(0.5))",
                "diagonal", "(texCoord0.x + texCoord0.y)", "anti-diagonal", "(texCoord0.x - texCoord0.y)",
                "angular", "(atan(texCoord0.y - 0.5, texCoord0.x - 0.5) / 6.283185307 + 0.5)").forEach((mode, expected) -> {
            cfg.rippleMode = mode;
            reaches("float angle = (time + j) * 7600.0 + " + expected + " * 10.0000000;");
        });
        cfg.dualWaveform = "triangle";
        cfg.dualFreq = 2000f;
        // A triangle at 2000 is built from fract((time + j) * 2000.0).
        reaches("float dMod = 1.0 + dualA * (1.0 - abs(2.0 * fract((time + j) * 2000.0) - 1.0));");
    }

    @Test
    void numbersKeepADotUnderACommaLocale() {
        Locale before = Locale.getDefault();
        try {
            // The German locale uses a comma as the decimal separator; the shader must keep dots.
            // The finally block restores the old default for later tests in this JVM.
            Locale.setDefault(Locale.GERMANY);
            cfg.speed = 7600.5f;
            cfg.noise = 0.25f;
            reaches("* 7600.5 +");
            reaches("float pNoise = 0.2500000;");
            cfg.glowSaturation = 1.5f;
            assertTrue(ShaderGenerator.generateGlow(cfg).contains("float sat = 1.5000000;"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
