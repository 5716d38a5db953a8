/*
 * Keeps the mod's settings in one lazily loaded instance that Gson reads from and writes to
 * pulse-trims.json in the loader's config directory. A Preset, made through its Builder, carries
 * the pulse parameters under a name, and applyPreset copies them onto the live instance. Reload
 * detection has two steps: takeSnapshot stores a deep copy of the current settings, then
 * needsReload compares the live fields against it, so it reports nothing until a snapshot exists.
 * save writes the live instance back, and both save and load log I/O failures rather than throw.
 */
package com.bd0518.pulse_trims;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.util.Mth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PulseTrimsConfig {

    public static final Logger LOGGER = LoggerFactory.getLogger("pulse-trims-config");
    /**
     * Resolved once, when the class is first initialized, so the path is fixed for the whole
     * session.
     */
    private static final Path CONFIG_PATH =
            FabricLoader.getInstance().getConfigDir().resolve("pulse-trims.json");
    /**
     * Pretty printing keeps the saved file readable one field per line; the same Gson also serves
     * the snapshot round trip.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Compared as "pulse" or "glow" in needsReload; any other value makes only a change of mode
     * itself count as a reload.
     */
    public String mode          = "pulse";
    /**
     * Holds the name of the last preset passed to applyPreset; the defaults below need not match
     * any preset's values.
     */
    public String activePreset  = "Classic Pulse";

    /**
     * Everything from speed down to hue is the pulse group: applyPreset overwrites exactly these
     * fields, and needsReload checks them only while mode is "pulse".
     */
    public float speed          = 7600f;
    public String waveform      = "sin";
    public float curve          = 2.2f;
    public float boost          = 1.4f;
    public float ripple         = 3.5f;

    public float tintR          = 1f;
    public float tintG          = 1f;
    public float tintB          = 1f;
    public float saturation     = 1f;

    public String asymmetry     = "symmetric";
    public String rippleMode    = "vertical";
    public float dualFreq       = 0f;
    public float dualAmp        = 0f;
    public float envLight       = 0f;
    public float noise          = 0f;

    public int    flashCount    = 0;
    public float  pauseLength   = 0f;
    public float  burstFade     = 0f;
    public float  intervalJitter= 0f;

    public float  cycleLength   = 0f;
    public float  rampIn        = 0f;
    public float  rampOut       = 0f;
    public float  darkFloor     = 0f;

    public float  chromaShift   = 0f;
    public float  noiseSpeed    = 0.10f;
    public float  chromaRatioG  = 0f;
    public float  chromaRatioB  = 0f;
    public float  expDecay      = 1f;
    public float  gaussWidth    = 1f;

    public String dualWaveform = "sin";
    public float  flashFreq    = 1f;
    public float  squareDuty   = 0f;
    public float  hue          = 0f;

    /**
     * The glow group is separate from the pulse group: applyPreset leaves it unchanged, and
     * needsReload checks it only when the mode is "glow".
     */
    public float  glowTintR      = 1f;
    public float  glowTintG      = 1f;
    public float  glowTintB      = 1f;
    public float  glowBoost      = 1.4f;
    public float  glowSaturation = 1f;
    public float  glowEnvLight   = 0f;
    public float  glowHue        = 0f;

    /**
     * Created on the first getInstance call, never at class load, and replaced by no method shown
     * here.
     */
    private static PulseTrimsConfig INSTANCE;

    public static PulseTrimsConfig getInstance() {
        // The first call reads the file (or creates it), so the first access can touch the disk;
        // later calls return the same object.
        if (INSTANCE == null) INSTANCE = load();
        return INSTANCE;
    }

    /**
     * Stays null until takeSnapshot runs; while null, needsReload always answers false.
     */
    private static PulseTrimsConfig snapshot = null;

    public static void takeSnapshot() {
        // A JSON round trip gives a separate object, so later edits to the live instance do not
        // leak into the snapshot.
        snapshot = GSON.fromJson(GSON.toJson(getInstance()), PulseTrimsConfig.class);
    }

    /**
     * Returns true when the mode changed since the snapshot, or when any field of the current
     * mode's group differs from it.
     */
    public boolean needsReload() {
        // With no snapshot there is nothing to compare against, so no reload is reported.
        if (snapshot == null) return false;
        var s = snapshot;
        // A mode change short-circuits to true; the other branches therefore run only when both
        // modes match, which makes testing s.mode for "glow" the same as testing the live mode.
        // Floats are compared with !=, so a field holding NaN always counts as changed, while 0.0
        // and -0.0 count as equal.
        return  !s.mode.equals(mode)
                || ("pulse".equals(mode) && (
                s.speed          != speed          ||
                        !s.waveform.equals(waveform)           ||
                        s.curve          != curve          ||
                        s.boost          != boost          ||
                        s.ripple         != ripple         ||
                        s.tintR          != tintR          ||
                        s.tintG          != tintG          ||
                        s.tintB          != tintB          ||
                        s.saturation     != saturation     ||
                        !s.asymmetry.equals(asymmetry)         ||
                        !s.rippleMode.equals(rippleMode)       ||
                        s.dualFreq       != dualFreq       ||
                        s.dualAmp        != dualAmp        ||
                        s.envLight       != envLight       ||
                        s.noise          != noise          ||
                        s.flashCount     != flashCount     ||
                        s.pauseLength    != pauseLength    ||
                        s.burstFade      != burstFade      ||
                        s.intervalJitter != intervalJitter ||
                        s.cycleLength    != cycleLength    ||
                        s.rampIn         != rampIn         ||
                        s.rampOut        != rampOut        ||
                        s.darkFloor      != darkFloor      ||
                        s.chromaShift    != chromaShift    ||
                        s.noiseSpeed     != noiseSpeed     ||
                        s.chromaRatioG   != chromaRatioG   ||
                        s.chromaRatioB   != chromaRatioB   ||
                        s.expDecay       != expDecay       ||
                        s.gaussWidth     != gaussWidth     ||
                        !s.dualWaveform.equals(dualWaveform)   ||
                        s.flashFreq      != flashFreq      ||
                        s.squareDuty     != squareDuty     ||
                        s.hue            != hue            ))
                // --- Glow ---
                || ("glow".equals(s.mode) && (
                s.glowTintR      != glowTintR      ||
                        s.glowTintG      != glowTintG      ||
                        s.glowTintB      != glowTintB      ||
                        s.glowBoost      != glowBoost      ||
                        s.glowSaturation != glowSaturation ||
                        s.glowEnvLight   != glowEnvLight   ||
                        s.glowHue        != glowHue        ));
    }

    /**
     * Copies every pulse field and records the preset's name in activePreset; mode and all glow
     * fields keep their values. Values go in as they are, so clamping, if wanted, must happen on
     * the preset before this call.
     */
    public void applyPreset(Preset p) {
        speed          = p.speed;
        waveform       = p.waveform;
        curve          = p.curve;
        boost          = p.boost;
        ripple         = p.ripple;
        tintR          = p.tintR;
        tintG          = p.tintG;
        tintB          = p.tintB;
        saturation     = p.saturation;
        asymmetry      = p.asymmetry;
        rippleMode     = p.rippleMode;
        dualFreq       = p.dualFreq;
        dualAmp        = p.dualAmp;
        envLight       = p.envLight;
        noise          = p.noise;
        flashCount     = p.flashCount;
        pauseLength    = p.pauseLength;
        burstFade      = p.burstFade;
        intervalJitter = p.intervalJitter;
        cycleLength    = p.cycleLength;
        rampIn         = p.rampIn;
        rampOut        = p.rampOut;
        darkFloor      = p.darkFloor;
        chromaShift    = p.chromaShift;
        noiseSpeed     = p.noiseSpeed;
        chromaRatioG   = p.chromaRatioG;
        chromaRatioB   = p.chromaRatioB;
        expDecay       = p.expDecay;
        gaussWidth     = p.gaussWidth;
        dualWaveform   = p.dualWaveform;
        flashFreq      = p.flashFreq;
        squareDuty     = p.squareDuty;
        hue            = p.hue;
        // Set last, so activePreset names the preset whose values were just copied in.
        activePreset   = p.name;
    }

    /**
     * Always writes the singleton, creating it by a load first if none exists yet; a write error
     * is logged and the call returns normally.
     */
    public static void save() {
        try {
            Files.writeString(CONFIG_PATH, GSON.toJson(getInstance()));
        } catch (IOException e) {
            LOGGER.error("Failed to save config", e);
        }
    }

    /**
     * Three outcomes: a missing file yields defaults and writes them out; a readable file yields
     * its parsed contents; any failure yields defaults without rewriting the file, so a damaged
     * file is kept as it is.
     */
    private static PulseTrimsConfig load() {
        // First run: the defaults are written at once so the file exists for the user to edit. If
        // that write fails, the defaults are still returned.
        if (!Files.exists(CONFIG_PATH)) {
            PulseTrimsConfig cfg = new PulseTrimsConfig();
            try { Files.writeString(CONFIG_PATH, GSON.toJson(cfg)); }
            catch (IOException e) { LOGGER.error("Failed to create config", e); }
            return cfg;
        }
        try {
            // Gson builds the object through the implicit no-argument constructor, so field
            // initializers run first and keys missing from the file keep their defaults.
            PulseTrimsConfig cfg = GSON.fromJson(Files.readString(CONFIG_PATH), PulseTrimsConfig.class);
            // Gson returns null for empty or blank input, which would otherwise leave getInstance
            // holding null.
            return cfg != null ? cfg : new PulseTrimsConfig();
        } catch (Exception e) {
            LOGGER.error("Failed to load config", e);
            return new PulseTrimsConfig();
        }
    }

    /**
     * Named set of pulse parameters with the same field names as the config's pulse group, so
     * applyPreset can copy them one to one; it holds no mode and no glow values.
     */
    public static class Preset {
        public String name;

        public float  speed;
        public float  curve;
        public float  boost;
        public float  ripple;

        public float  tintR;
        public float  tintG;
        public float  tintB;
        public float  saturation;

        public float  dualFreq;
        public float  dualAmp;
        public float  envLight;
        public float  noise;

        public String waveform;
        public String asymmetry;
        public String rippleMode;

        public int    flashCount;
        public float  pauseLength;
        public float  burstFade;
        public float  intervalJitter;

        public float  cycleLength;
        public float  rampIn;
        public float  rampOut;
        public float  darkFloor;

        public float  chromaShift;
        public float  noiseSpeed;
        public float  chromaRatioG;
        public float  chromaRatioB;
        public float  expDecay;
        public float  gaussWidth;

        public String dualWaveform;
        public float  flashFreq;
        public float  squareDuty;
        public float  hue;

        /**
         * Private, so outside this class a Preset is only made through Builder.build; every value,
         * the name included, comes from the builder as is.
         */
        private Preset(Builder b) {
            name           = b.name;
            speed          = b.speed;
            waveform       = b.waveform;
            curve          = b.curve;
            boost          = b.boost;
            ripple         = b.ripple;
            tintR          = b.tintR;
            tintG          = b.tintG;
            tintB          = b.tintB;
            saturation     = b.saturation;
            asymmetry      = b.asymmetry;
            rippleMode     = b.rippleMode;
            dualFreq       = b.dualFreq;
            dualAmp        = b.dualAmp;
            envLight       = b.envLight;
            noise          = b.noise;
            flashCount     = b.flashCount;
            pauseLength    = b.pauseLength;
            burstFade      = b.burstFade;
            intervalJitter = b.intervalJitter;
            cycleLength    = b.cycleLength;
            rampIn         = b.rampIn;
            rampOut        = b.rampOut;
            darkFloor      = b.darkFloor;
            chromaShift    = b.chromaShift;
            noiseSpeed     = b.noiseSpeed;
            chromaRatioG   = b.chromaRatioG;
            chromaRatioB   = b.chromaRatioB;
            expDecay       = b.expDecay;
            gaussWidth     = b.gaussWidth;
            dualWaveform   = b.dualWaveform;
            flashFreq      = b.flashFreq;
            squareDuty     = b.squareDuty;
            hue            = b.hue;
        }

        /**
         * Overwrites every field, name included, so the receiver becomes a copy of src while
         * keeping its own identity.
         */
        public void copyFrom(Preset src) {
            name           = src.name;
            speed          = src.speed;
            waveform       = src.waveform;
            curve          = src.curve;
            boost          = src.boost;
            ripple         = src.ripple;
            tintR          = src.tintR;
            tintG          = src.tintG;
            tintB          = src.tintB;
            saturation     = src.saturation;
            asymmetry      = src.asymmetry;
            rippleMode     = src.rippleMode;
            dualFreq       = src.dualFreq;
            dualAmp        = src.dualAmp;
            envLight       = src.envLight;
            noise          = src.noise;
            flashCount     = src.flashCount;
            pauseLength    = src.pauseLength;
            burstFade      = src.burstFade;
            intervalJitter = src.intervalJitter;
            cycleLength    = src.cycleLength;
            rampIn         = src.rampIn;
            rampOut        = src.rampOut;
            darkFloor      = src.darkFloor;
            chromaShift    = src.chromaShift;
            noiseSpeed     = src.noiseSpeed;
            chromaRatioG   = src.chromaRatioG;
            chromaRatioB   = src.chromaRatioB;
            expDecay       = src.expDecay;
            gaussWidth     = src.gaussWidth;
            dualWaveform   = src.dualWaveform;
            flashFreq      = src.flashFreq;
            squareDuty     = src.squareDuty;
            hue            = src.hue;
        }

        /**
         * Compares values only: name is ignored, so two presets with different names but equal
         * settings count as equal. A null argument gives false; the four String fields of this
         * preset must be non-null, since equals is called on them.
         */
        public boolean contentEquals(Preset o) {
            if (o == null) return false;

            // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike the
            // != checks in needsReload.
            return  Float.compare(speed, o.speed) == 0 &&
                    waveform.equals(o.waveform) &&
                    Float.compare(curve, o.curve) == 0 &&
                    Float.compare(boost, o.boost) == 0 &&
                    Float.compare(ripple, o.ripple) == 0 &&
                    Float.compare(tintR, o.tintR) == 0 &&
                    Float.compare(tintG, o.tintG) == 0 &&
                    Float.compare(tintB, o.tintB) == 0 &&
                    Float.compare(saturation, o.saturation) == 0 &&
                    asymmetry.equals(o.asymmetry) &&
                    rippleMode.equals(o.rippleMode) &&
                    Float.compare(dualFreq, o.dualFreq) == 0 &&
                    Float.compare(dualAmp, o.dualAmp) == 0 &&
                    Float.compare(envLight, o.envLight) == 0 &&
                    Float.compare(noise, o.noise) == 0 &&
                    flashCount == o.flashCount &&
                    Float.compare(pauseLength, o.pauseLength) == 0 &&
                    Float.compare(burstFade, o.burstFade) == 0 &&
                    Float.compare(intervalJitter, o.intervalJitter) == 0 &&
                    Float.compare(cycleLength, o.cycleLength) == 0 &&
                    Float.compare(rampIn, o.rampIn) == 0 &&
                    Float.compare(rampOut, o.rampOut) == 0 &&
                    Float.compare(darkFloor, o.darkFloor) == 0 &&
                    Float.compare(chromaShift, o.chromaShift) == 0 &&
                    Float.compare(noiseSpeed, o.noiseSpeed) == 0 &&
                    Float.compare(chromaRatioG, o.chromaRatioG) == 0 &&
                    Float.compare(chromaRatioB, o.chromaRatioB) == 0 &&
                    Float.compare(expDecay, o.expDecay) == 0 &&
                    Float.compare(gaussWidth, o.gaussWidth) == 0 &&
                    dualWaveform.equals(o.dualWaveform) &&
                    Float.compare(flashFreq, o.flashFreq) == 0 &&
                    Float.compare(squareDuty, o.squareDuty) == 0 &&
                    Float.compare(hue, o.hue) == 0;
        }


        /**
         * Pulls each numeric field into a fixed range in place; name and the four String fields
         * are left as they are. For example speed 0 becomes 1, flashCount 15 becomes 10, and
         * ripple -40 becomes -30, which is the only range that allows negatives.
         */
        public void clamp() {
            speed          = Mth.clamp(speed,          1f,    50000f);
            curve          = Mth.clamp(curve,          1f,    5f);
            boost          = Mth.clamp(boost,          1f,    5f);
            ripple         = Mth.clamp(ripple,         -30f,  30f);
            tintR          = Mth.clamp(tintR,          0.5f,  3f);
            tintG          = Mth.clamp(tintG,          0.5f,  3f);
            tintB          = Mth.clamp(tintB,          0.5f,  3f);
            saturation     = Mth.clamp(saturation,     0.5f,  2f);
            dualFreq       = Mth.clamp(dualFreq,       0f,    50000f);
            dualAmp        = Mth.clamp(dualAmp,        0f,    1f);
            envLight       = Mth.clamp(envLight,       0f,    1f);
            noise          = Mth.clamp(noise,          0f,    1f);
            flashCount     = Mth.clamp(flashCount,     0,     10);
            pauseLength    = Mth.clamp(pauseLength,    0f,    1f);
            burstFade      = Mth.clamp(burstFade,      0f,    1f);
            intervalJitter = Mth.clamp(intervalJitter, 0f,    1f);
            cycleLength    = Mth.clamp(cycleLength,    0f,    20f);
            rampIn         = Mth.clamp(rampIn,         0f,    1f);
            rampOut        = Mth.clamp(rampOut,        0f,    1f);
            darkFloor      = Mth.clamp(darkFloor,      0f,    1f);
            chromaShift    = Mth.clamp(chromaShift,    0f,    1f);
            // The lower bound 0.1 sits just above the 0.10f default, so clamping a default preset
            // leaves noiseSpeed effectively unchanged.
            noiseSpeed     = Mth.clamp(noiseSpeed,     0.1f,  50f);
            chromaRatioG   = Mth.clamp(chromaRatioG,   0f,    1f);
            chromaRatioB   = Mth.clamp(chromaRatioB,   0f,    1f);
            // expDecay, gaussWidth and flashFreq have lower bounds of 1, which matches their
            // builder defaults, so an untouched builder value passes through clamp unchanged.
            expDecay       = Mth.clamp(expDecay,       1f,    20f);
            gaussWidth     = Mth.clamp(gaussWidth,     1f,    10f);
            flashFreq      = Mth.clamp(flashFreq,      1f,    120f);
            squareDuty     = Mth.clamp(squareDuty,     0f,    1f);
            // The hue range is 0 to 360 inclusive; values outside are clamped to the ends, not
            // wrapped, so 400 becomes 360.
            hue            = Mth.clamp(hue,            0f,    360f);
        }

        /**
         * Starts a builder holding only the name; every setting not set afterwards keeps the
         * builder's defaults.
         */
        public static Builder builder(String name) { return new Builder(name); }

        /**
         * Feeds every field of this preset into a new builder under the same name, so build() on
         * the result gives an equal preset that can be edited without touching this one.
         */
        public Builder toBuilder() {
            return new Builder(name)
                    .speed(speed).waveform(waveform).curve(curve).boost(boost).ripple(ripple)
                    .tintR(tintR).tintG(tintG).tintB(tintB).saturation(saturation)
                    .asymmetry(asymmetry).rippleMode(rippleMode)
                    .dualFreq(dualFreq).dualAmp(dualAmp).envLight(envLight).noise(noise)
                    .flashCount(flashCount).pauseLength(pauseLength).burstFade(burstFade)
                    .intervalJitter(intervalJitter).cycleLength(cycleLength)
                    .rampIn(rampIn).rampOut(rampOut).darkFloor(darkFloor)
                    .chromaShift(chromaShift).noiseSpeed(noiseSpeed)
                    .chromaRatioG(chromaRatioG).chromaRatioB(chromaRatioB)
                    .expDecay(expDecay).gaussWidth(gaussWidth)
                    .dualWaveform(dualWaveform).flashFreq(flashFreq).squareDuty(squareDuty)
                    .hue(hue);
        }

        /**
         * Mutable staging area for a Preset; each setter stores its value and returns the same
         * builder so that calls chain.
         */
        public static class Builder {
            private final String name;
            /**
             * Numeric fields with no initializer start at zero, unlike the config defaults:
             * builder("X").build() has speed 0, curve 0 and boost 0, which clamp raises to 1, 1
             * and 1, and tints and saturation 0, which it raises to 0.5.
             */
            private float speed, curve, boost, ripple;
            private float tintR, tintG, tintB, saturation;
            private float dualFreq, dualAmp, envLight, noise;
            /**
             * String defaults match the config's own initial values, so a preset that never sets
             * them applies "sin", "symmetric" and "vertical".
             */
            private String waveform = "sin", asymmetry = "symmetric", rippleMode = "vertical";
            private int flashCount;
            private float pauseLength, burstFade, intervalJitter;
            private float cycleLength, rampIn, rampOut, darkFloor;
            /**
             * noiseSpeed, expDecay, gaussWidth and flashFreq get non-zero defaults equal to the
             * config's initial values; all other numbers start at zero.
             */
            private float chromaShift, noiseSpeed = 0.10f, chromaRatioG, chromaRatioB;
            private float expDecay = 1f, gaussWidth = 1f;
            private String dualWaveform = "sin";
            private float flashFreq = 1f, squareDuty, hue;

            /**
             * Package-private, so outside this package a Builder is obtained only through
             * Preset.builder or toBuilder.
             */
            Builder(String name) { this.name = name; }

            /**
             * Setters store values without checking them; range limits apply only when clamp is
             * called on the built preset.
             */
            public Builder speed(float v)          { speed = v;          return this; }
            public Builder waveform(String v)       { waveform = v;       return this; }
            public Builder curve(float v)           { curve = v;          return this; }
            public Builder boost(float v)           { boost = v;          return this; }
            public Builder ripple(float v)          { ripple = v;         return this; }
            public Builder tintR(float v)           { tintR = v;          return this; }
            public Builder tintG(float v)           { tintG = v;          return this; }
            public Builder tintB(float v)           { tintB = v;          return this; }
            public Builder saturation(float v)      { saturation = v;     return this; }
            public Builder asymmetry(String v)      { asymmetry = v;      return this; }
            public Builder rippleMode(String v)     { rippleMode = v;     return this; }
            public Builder dualFreq(float v)        { dualFreq = v;       return this; }
            public Builder dualAmp(float v)         { dualAmp = v;        return this; }
            public Builder envLight(float v)        { envLight = v;       return this; }
            public Builder noise(float v)           { noise = v;          return this; }
            public Builder flashCount(int v)        { flashCount = v;     return this; }
            public Builder pauseLength(float v)     { pauseLength = v;    return this; }
            public Builder burstFade(float v)       { burstFade = v;      return this; }
            public Builder intervalJitter(float v)  { intervalJitter = v; return this; }
            public Builder cycleLength(float v)     { cycleLength = v;    return this; }
            public Builder rampIn(float v)          { rampIn = v;         return this; }
            public Builder rampOut(float v)         { rampOut = v;        return this; }
            public Builder darkFloor(float v)       { darkFloor = v;      return this; }
            public Builder chromaShift(float v)     { chromaShift = v;    return this; }
            public Builder noiseSpeed(float v)      { noiseSpeed = v;     return this; }
            public Builder chromaRatioG(float v)    { chromaRatioG = v;   return this; }
            public Builder chromaRatioB(float v)    { chromaRatioB = v;   return this; }
            public Builder expDecay(float v)        { expDecay = v;       return this; }
            public Builder gaussWidth(float v)      { gaussWidth = v;     return this; }
            public Builder dualWaveform(String v)   { dualWaveform = v;   return this; }
            public Builder flashFreq(float v)       { flashFreq = v;      return this; }
            public Builder squareDuty(float v)      { squareDuty = v;     return this; }
            public Builder hue(float v)             { hue = v;            return this; }

            /**
             * Each call makes a new Preset from the current values, so one builder can produce
             * several presets, and later edits to the builder do not change presets already built.
             */
            public Preset build() { return new Preset(this); }
        }
    }
}
