/*
 * Generates the GLSL entity fragment shader from the mod's config and writes it into a
 * resource-pack folder under the loader's config directory. writeToConfig reads the singleton
 * config and picks one of three text-block templates by mode. For pulse and glow it fills the
 * template's positional placeholders with String.format. Pulse additionally builds GLSL snippets
 * with waveformExpr, rippleExpr and asymmetryExpr and splices them in as %s arguments. Nothing is
 * cached between calls, so each call reflects the config values at that moment.
 */
package com.bd0518.pulse_trims.shader;

import com.bd0518.pulse_trims.PulseTrimsConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Has no instance state; every member is static and generation is a pure function of the config
 * passed in.
 */
public class ShaderGenerator {

    /**
     * Pulse-mode shader. Texels that pass the atlas test (width 2048, height a multiple of 1024,
     * texel 64,0 not fully opaque, and two fixed-texel colour matches) blend per channel between
     * the lit colour and a tinted, boosted colour by the pulse weights; other texels get plain
     * lightmap shading. Placeholders are positional and must stay in the same order as the
     * argument list in generatePulse. Any literal percent sign added to this GLSL must be written
     * %% because the whole block passes through String.format. The %d slots need an integral
     * flashCount, otherwise formatting throws.
     */
    private static final String PULSE_TEMPLATE = """
            #version 330

            //  Trim detection adapted from Emissive Trims by Marigold (CC BY 4.0)
            //  https://creativecommons.org/licenses/by/4.0/

            #moj_import <minecraft:fog.glsl>
            #moj_import <minecraft:dynamictransforms.glsl>
            #moj_import <minecraft:globals.glsl>

            uniform sampler2D Sampler0;

            #ifdef DISSOLVE
            uniform sampler2D DissolveMaskSampler;
            #endif

            in float sphericalVertexDistance;
            in float cylindricalVertexDistance;
            #ifdef PER_FACE_LIGHTING
            in vec4 vertexPerFaceColorBack;
            in vec4 vertexPerFaceColorFront;
            #else
            in vec4 vertexColor;
            #endif
            #ifndef EMISSIVE
            in vec4 lightMapColor;
            #endif
            #ifndef NO_OVERLAY
            in vec4 overlayColor;
            #endif
            in vec2 texCoord0;

            out vec4 fragColor;

            float hash(vec2 p) { return fract(sin(dot(p, vec2(12.9898,78.233))) * 43758.5453); }
            float asymWarp(float t, float r) { return t < r ? 0.5 * t / r : 0.5 + 0.5 * (t - r) / (1.0 - r); }

            void main() {
                vec4 color = texture(Sampler0, texCoord0);
                vec2 texSize = textureSize(Sampler0, 0);
                vec4 colorTemp = texture(Sampler0, vec2(64.0 / texSize.x, 0.0 / texSize.y));
                bool isTrimAtlas = (texture(Sampler0, vec2(70.0 / texSize.x, 5.0 / texSize.y)) == vec4(0.0, 0.0, 0.0, 1.0));
                bool isTrimAtlas2 = (texture(Sampler0, vec2(70.0 / texSize.x, 13.0 / texSize.y)) == vec4(248.0 / 255.0, 0.0, 248.0 / 255.0, 1.0));
                bool isTrim = (texSize.x == 2048 && mod(texSize.y, 1024) == 0 && colorTemp.a != 1.0) && isTrimAtlas && isTrimAtlas2;

            #ifdef ALPHA_CUTOUT
                if (color.a < ALPHA_CUTOUT) { discard; }
            #endif

            #ifdef PER_FACE_LIGHTING
                vec4 faceVertexColor = gl_FrontFacing ? vertexPerFaceColorFront : vertexPerFaceColorBack;
            #else
                vec4 faceVertexColor = vertexColor;
            #endif
            #ifdef DISSOLVE
                if (faceVertexColor.a < texture(DissolveMaskSampler, texCoord0).a) { discard; }
                faceVertexColor.a = 1.0;
            #endif

                color *= faceVertexColor * ColorModulator;
            #ifndef NO_OVERLAY
                color.rgb = mix(overlayColor.rgb, color.rgb, overlayColor.a);
            #endif

                if (isTrim) {
                    float time = GameTime;
                    float cycle = %.7f;
                    if (cycle > 0.0) time = mod(GameTime, cycle);
                    float jitter = %.7f;
                    float j = jitter > 0.0 ? hash(texCoord0) * jitter : 0.0;
                    float angle = (time + j) * %.1f + %s * %.7f;
                    float phase = fract(angle / 6.283185307);
                    float warped = %s;
                    float chroma = %.7f;
                    float warpedG = chroma > 0.0 ? fract(warped + chroma * %.7f) : warped;
                    float warpedB = chroma > 0.0 ? fract(warped + chroma * %.7f) : warped;
                    float rawPulseR = %s;
                    float rawPulseG = chroma > 0.0 ? %s : rawPulseR;
                    float rawPulseB = chroma > 0.0 ? %s : rawPulseR;
                    float pulseR = pow(rawPulseR, %.1f);
                    float pulseG = pow(rawPulseG, %.1f);
                    float pulseB = pow(rawPulseB, %.1f);
                    float ri = %.7f; if (ri > 0.0 && cycle > 0.0 && time < ri) { float s = smoothstep(0.0, ri, time); pulseR *= s; pulseG *= s; pulseB *= s; }
                    float ro = %.7f; if (ro > 0.0 && cycle > 0.0 && time > cycle - ro) { float s = 1.0 - smoothstep(cycle - ro, cycle, time); pulseR *= s; pulseG *= s; pulseB *= s; }
                    if (%d > 0) {
                        float pause = %.7f; float fade = %.7f;
                        float segLen = cycle > 0.0 ? cycle / float(%d) : 1.0 / %.7f;
                        float segT = cycle > 0.0 ? mod(time, segLen) / segLen : fract(time * %.7f);
                        float gate = smoothstep(0.0, fade, segT) * (1.0 - smoothstep(1.0 - fade - pause, 1.0, segT));
                        pulseR *= gate; pulseG *= gate; pulseB *= gate;
                    }
                    float dualA = %.7f;
                    if (dualA > 0.0) {
                        float dMod = 1.0 + dualA * (%s);
                        pulseR *= dMod; pulseG *= dMod; pulseB *= dMod;
                    }
                    float eLight = %.7f;
                #ifndef EMISSIVE
                    float eMod = 1.0 - eLight * ((lightMapColor.r + lightMapColor.g + lightMapColor.b) / 3.0);
                    pulseR *= max(0.0, eMod); pulseG *= max(0.0, eMod); pulseB *= max(0.0, eMod);
                #endif
                    float pNoise = %.7f;
                    if (pNoise > 0.0) {
                        float nv = pNoise * (hash(texCoord0 + fract(time * %.7f)) - 0.5);
                        pulseR = clamp(pulseR + nv, 0.0, 1.0);
                        pulseG = clamp(pulseG + nv, 0.0, 1.0);
                        pulseB = clamp(pulseB + nv, 0.0, 1.0);
                    }
                    float df = %.7f;
                #ifndef EMISSIVE
                    vec4 litColor = df > 0.0 ? max(color * lightMapColor, color * df) : color * lightMapColor;
                #else
                    vec4 litColor = color;
                #endif
                    vec4 brightColor = vec4(color.rgb * vec3(%.1f, %.1f, %.1f) * %.1f, color.a);
                    float sat = %.7f;
                    if (sat != 1.0) {
                        vec3 gray = vec3(dot(brightColor.rgb, vec3(0.299, 0.587, 0.114)));
                        brightColor.rgb = mix(gray, brightColor.rgb, sat);
                    }
                    float hue = %.7f;
                    if (hue != 0.0) {
                        float ha = hue * 0.017453292;
                        float c = cos(ha), s = sin(ha);
                        brightColor.rgb *= mat3(
                            vec3(0.299+0.701*c+0.168*s, 0.587-0.587*c+0.330*s, 0.114-0.114*c-0.497*s),
                            vec3(0.299-0.299*c-0.328*s, 0.587+0.413*c+0.035*s, 0.114-0.114*c+0.292*s),
                            vec3(0.299-0.300*c+1.250*s, 0.587-0.588*c-1.050*s, 0.114+0.886*c-0.203*s)
                        );
                    }
                    color.r = mix(litColor.r, brightColor.r, pulseR);
                    color.g = mix(litColor.g, brightColor.g, pulseG);
                    color.b = mix(litColor.b, brightColor.b, pulseB);
                } else {
                #ifndef EMISSIVE
                    color *= lightMapColor;
                #endif
                }

                fragColor = apply_fog(color, sphericalVertexDistance, cylindricalVertexDistance,
                    FogEnvironmentalStart, FogEnvironmentalEnd,
                    FogRenderDistanceStart, FogRenderDistanceEnd, FogColor);
            }
            """;

    /**
     * Shader for mode "off", with the same inputs, cutout, dissolve, overlay, lightmap and fog
     * steps as the other templates but no trim branch. It is written verbatim and never formatted,
     * so it holds no placeholders.
     */
    private static final String VANILLA_TEMPLATE = """
            #version 330

            #moj_import <minecraft:fog.glsl>
            #moj_import <minecraft:dynamictransforms.glsl>

            uniform sampler2D Sampler0;

            #ifdef DISSOLVE
            uniform sampler2D DissolveMaskSampler;
            #endif

            in float sphericalVertexDistance;
            in float cylindricalVertexDistance;
            #ifdef PER_FACE_LIGHTING
            in vec4 vertexPerFaceColorBack;
            in vec4 vertexPerFaceColorFront;
            #else
            in vec4 vertexColor;
            #endif
            #ifndef EMISSIVE
            in vec4 lightMapColor;
            #endif
            #ifndef NO_OVERLAY
            in vec4 overlayColor;
            #endif
            in vec2 texCoord0;

            out vec4 fragColor;

            void main() {
                vec4 color = texture(Sampler0, texCoord0);
            #ifdef ALPHA_CUTOUT
                if (color.a < ALPHA_CUTOUT) { discard; }
            #endif
            #ifdef PER_FACE_LIGHTING
                vec4 faceVertexColor = gl_FrontFacing ? vertexPerFaceColorFront : vertexPerFaceColorBack;
            #else
                vec4 faceVertexColor = vertexColor;
            #endif
            #ifdef DISSOLVE
                if (faceVertexColor.a < texture(DissolveMaskSampler, texCoord0).a) { discard; }
                faceVertexColor.a = 1.0;
            #endif
                color *= faceVertexColor * ColorModulator;
            #ifndef NO_OVERLAY
                color.rgb = mix(overlayColor.rgb, color.rgb, overlayColor.a);
            #endif
            #ifndef EMISSIVE
                color *= lightMapColor;
            #endif
                fragColor = apply_fog(color, sphericalVertexDistance, cylindricalVertexDistance,
                    FogEnvironmentalStart, FogEnvironmentalEnd,
                    FogRenderDistanceStart, FogRenderDistanceEnd, FogColor);
            }
            """;

    /**
     * Static glow variant. Trim texels are replaced by the tinted, boosted colour, optionally
     * desaturated toward Rec. 601 luma and hue-rotated by the given degrees. When not emissive,
     * that colour can also be dimmed by average lightmap brightness times the env-light factor,
     * floored at zero. Its seven placeholders map in order to the arguments in generateGlow.
     */
    private static final String GLOW_TEMPLATE = """
            #version 330

            //  Trim detection adapted from Emissive Trims by Marigold (CC BY 4.0)
            //  https://creativecommons.org/licenses/by/4.0/

            #moj_import <minecraft:fog.glsl>
            #moj_import <minecraft:dynamictransforms.glsl>

            uniform sampler2D Sampler0;

            #ifdef DISSOLVE
            uniform sampler2D DissolveMaskSampler;
            #endif

            in float sphericalVertexDistance;
            in float cylindricalVertexDistance;
            #ifdef PER_FACE_LIGHTING
            in vec4 vertexPerFaceColorBack;
            in vec4 vertexPerFaceColorFront;
            #else
            in vec4 vertexColor;
            #endif
            #ifndef EMISSIVE
            in vec4 lightMapColor;
            #endif
            #ifndef NO_OVERLAY
            in vec4 overlayColor;
            #endif
            in vec2 texCoord0;

            out vec4 fragColor;

            void main() {
                vec4 color = texture(Sampler0, texCoord0);
                vec2 texSize = textureSize(Sampler0, 0);
                vec4 colorTemp = texture(Sampler0, vec2(64.0 / texSize.x, 0.0 / texSize.y));
                bool isTrimAtlas = (texture(Sampler0, vec2(70.0 / texSize.x, 5.0 / texSize.y)) == vec4(0.0, 0.0, 0.0, 1.0));
                bool isTrimAtlas2 = (texture(Sampler0, vec2(70.0 / texSize.x, 13.0 / texSize.y)) == vec4(248.0 / 255.0, 0.0, 248.0 / 255.0, 1.0));
                bool isTrim = (texSize.x == 2048 && mod(texSize.y, 1024) == 0 && colorTemp.a != 1.0) && isTrimAtlas && isTrimAtlas2;

            #ifdef ALPHA_CUTOUT
                if (color.a < ALPHA_CUTOUT) { discard; }
            #endif

            #ifdef PER_FACE_LIGHTING
                vec4 faceVertexColor = gl_FrontFacing ? vertexPerFaceColorFront : vertexPerFaceColorBack;
            #else
                vec4 faceVertexColor = vertexColor;
            #endif
            #ifdef DISSOLVE
                if (faceVertexColor.a < texture(DissolveMaskSampler, texCoord0).a) { discard; }
                faceVertexColor.a = 1.0;
            #endif

                color *= faceVertexColor * ColorModulator;
            #ifndef NO_OVERLAY
                color.rgb = mix(overlayColor.rgb, color.rgb, overlayColor.a);
            #endif

                if (isTrim) {
                    vec4 glow = vec4(color.rgb * vec3(%.1f, %.1f, %.1f) * %.1f, color.a);
                    float sat = %.7f;
                    if (sat != 1.0) {
                        vec3 gray = vec3(dot(glow.rgb, vec3(0.299, 0.587, 0.114)));
                        glow.rgb = mix(gray, glow.rgb, sat);
                    }
                    float h = %.7f;
                    if (h != 0.0) {
                        float ha = h * 0.017453292;
                        float c = cos(ha), s = sin(ha);
                        glow.rgb *= mat3(
                            vec3(0.299+0.701*c+0.168*s, 0.587-0.587*c+0.330*s, 0.114-0.114*c-0.497*s),
                            vec3(0.299-0.299*c-0.328*s, 0.587+0.413*c+0.035*s, 0.114-0.114*c+0.292*s),
                            vec3(0.299-0.300*c+1.250*s, 0.587-0.588*c-1.050*s, 0.114+0.886*c-0.203*s)
                        );
                    }
                    float el = %.7f;
                #ifndef EMISSIVE
                    if (el > 0.0) {
                        float em = 1.0 - el * ((lightMapColor.r + lightMapColor.g + lightMapColor.b) / 3.0);
                        glow.rgb *= max(0.0, em);
                    }
                #endif
                    color = glow;
                } else {
                #ifndef EMISSIVE
                    color *= lightMapColor;
                #endif
                }

                fragColor = apply_fog(color, sphericalVertexDistance, cylindricalVertexDistance,
                    FogEnvironmentalStart, FogEnvironmentalEnd,
                    FogRenderDistanceStart, FogRenderDistanceEnd, FogColor);
            }
            """;

    // Multiplier applied to cfg.ripple for the spatial phase offset
    private static final float RIPPLE_SCALE = 20.0f;

    /**
     * Returns a GLSL expression for one waveform at var, which is expected in 0..1. var is pasted
     * textually, so it can be a variable name or a whole expression. Triangle at 0.25 gives 1 -
     * |0.5 - 1| = 0.5. Square is 0 below squareDuty and 1 at or above it. Gaussian peaks at 0.5,
     * with gaussWidth controlling sharpness. Exponential is 1 at 0 and falls by expDecay. Any
     * unrecognised name yields the sine form, which spans 0..1.
     */
    private static String waveformExpr(String waveform, String var, float expDecay, float gaussWidth, float squareDuty) {
        return switch (waveform) {
            case "triangle" -> "1.0 - abs(2.0 * " + var + " - 1.0)";
            case "sawtooth" -> var;
            // Locale.ROOT keeps the decimal separator a dot; a comma would be invalid GLSL.
            case "square" -> String.format(Locale.ROOT, "step(%.7f, %s)", squareDuty, var);
            case "half-sine" -> "max(0.0, sin(" + var + " * 6.283185307))";
            case "exponential" -> String.format(Locale.ROOT, "exp(-%s * %.7f)", var, expDecay);
            case "gaussian" -> String.format(Locale.ROOT, "exp(-pow((%s - 0.5) * %.7f, 2.0))", var, gaussWidth);
            default -> "0.5 + 0.5 * sin(" + var + " * 6.283185307)";
        };
    }

    /**
     * Returns the per-fragment value that offsets the wave phase. The template multiplies it by
     * ripple * RIPPLE_SCALE, so ripple 0.1 gives 2 radians per unit of texCoord. Sums are
     * parenthesized so the whole value is scaled. Unknown modes fall back to vertical
     * (texCoord0.y).
     */
    private static String rippleExpr(String mode) {
        // Value ranges differ by mode. Horizontal and vertical span 0..1 across the texture.
        // Radial is 0 at the centre and about 0.707 at the corners. Diagonal spans 0..2 and
        // anti-diagonal spans -1..1. Angular rescales atan's -pi..pi range to 0..1.
        return switch (mode) {
            case "none" -> "0.0";
            case "horizontal" -> "texCoord0.x";
            case "radial" -> "length(texCoord0 - vec2(0.5))";
            case "diagonal" -> "(texCoord0.x + texCoord0.y)";
            case "anti-diagonal" -> "(texCoord0.x - texCoord0.y)";
            case "angular" -> "(atan(texCoord0.y - 0.5, texCoord0.x - 0.5) / 6.283185307 + 0.5)";
            default -> "texCoord0.y";
        };
    }

    /**
     * Maps the asymmetry name to r, the fraction of the cycle spent on the first half of the wave.
     * The template's asymWarp stretches phase 0..r onto 0..0.5 and r..1 onto 0.5..1. With r = 1/3,
     * phase 1/6 becomes 0.25 and phase 2/3 becomes 0.75. Paired aliases share one value, and
     * unknown names give 0.5.
     */
    private static String asymmetryExpr(String asymmetry) {
        float r = switch (asymmetry) {
            case "fast-rise", "1:2" -> 1.0f / 3.0f;
            case "slow-rise", "2:1" -> 2.0f / 3.0f;
            case "1:3" -> 0.25f;
            case "3:1" -> 0.75f;
            default -> 0.5f;
        };
        // At r = 0.5 asymWarp is the identity, so the bare phase is emitted instead of a call; the
        // tolerance comparison avoids relying on exact float equality.
        if (Math.abs(r - 0.5f) < 0.001f) return "phase";
        return String.format(Locale.ROOT, "asymWarp(phase, %.7f)", r);
    }

    /**
     * Builds the pulse shader source. The waveform is generated three times, on warped, warpedG
     * and warpedB. The shader uses the G and B copies only when chromaShift is positive; otherwise
     * every channel reuses red's value.
     */
    public static String generatePulse(PulseTrimsConfig cfg) {
        String asym = asymmetryExpr(cfg.asymmetry);
        String waveR = waveformExpr(cfg.waveform, "warped", cfg.expDecay, cfg.gaussWidth, cfg.squareDuty);
        String waveG = waveformExpr(cfg.waveform, "warpedG", cfg.expDecay, cfg.gaussWidth, cfg.squareDuty);
        String waveB = waveformExpr(cfg.waveform, "warpedB", cfg.expDecay, cfg.gaussWidth, cfg.squareDuty);
        String ripple = rippleExpr(cfg.rippleMode);
        // Built by concatenation, so dualFreq is written with Float.toString rather than the
        // Locale.ROOT format. The time-based input is wrapped into 0..1 with fract, like the main
        // phase.
        String dualExpr = waveformExpr(cfg.dualWaveform, "fract((time + j) * " + cfg.dualFreq + ")", cfg.expDecay, cfg.gaussWidth, cfg.squareDuty);

        // Arguments must match the PULSE_TEMPLATE placeholders one for one. flashCount and
        // flashFreq each appear twice because the shader computes segments one way when
        // cycleLength is positive and another way when it is not. speed, curve, the tints and
        // boost use %.1f, so they reach the shader rounded to one decimal; for example, boost 1.26
        // becomes 1.3. The ripple slot receives ripple times RIPPLE_SCALE, so ripple 0.05 gives
        // 1.0.
        return String.format(Locale.ROOT, PULSE_TEMPLATE,
            cfg.cycleLength,
            cfg.intervalJitter,
            cfg.speed, ripple, cfg.ripple * RIPPLE_SCALE, asym,
            cfg.chromaShift, cfg.chromaRatioG, cfg.chromaRatioB,
            waveR, waveG, waveB,
            cfg.curve, cfg.curve, cfg.curve,
            cfg.rampIn, cfg.rampOut,
            cfg.flashCount, cfg.pauseLength, cfg.burstFade,
            cfg.flashCount, cfg.flashFreq, cfg.flashFreq,
            cfg.dualAmp, dualExpr,
            cfg.envLight,
            cfg.noise, cfg.noiseSpeed,
            cfg.darkFloor,
            cfg.tintR, cfg.tintG, cfg.tintB, cfg.boost,
            cfg.saturation,
            cfg.hue
        );
    }

    /**
     * Fills GLOW_TEMPLATE from the glow-prefixed fields only; pulse settings have no effect here.
     * The tints and boost are likewise rounded to one decimal by %.1f.
     */
    public static String generateGlow(PulseTrimsConfig cfg) {
        return String.format(Locale.ROOT, GLOW_TEMPLATE,
            cfg.glowTintR, cfg.glowTintG, cfg.glowTintB, cfg.glowBoost,
            cfg.glowSaturation,
            cfg.glowHue,
            cfg.glowEnvLight
        );
    }

    /**
     * Regenerates entity.fsh from the current config. The directory is created first, then the
     * content is built, then it is written, replacing any existing file. Any exception, including
     * a format mismatch between template and arguments, is logged and swallowed. Because the
     * content is built before writing, a formatting failure leaves the previously written file in
     * place, although the directory may already have been created.
     */
    public static void writeToConfig() {
        PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
        Path dir = FabricLoader.getInstance().getConfigDir()
            .resolve("pulse-trims/pack/assets/minecraft/shaders/core");
        try {
            Files.createDirectories(dir);
            // Only "glow" and "off" are matched explicitly; every other mode string, including
            // unknown or misspelled ones, produces the pulse shader.
            String content = switch (cfg.mode) {
                case "glow" -> generateGlow(cfg);
                case "off" -> VANILLA_TEMPLATE;
                default -> generatePulse(cfg);
            };
            // The file name must stay entity.fsh under shaders/core for the pack to supply this
            // shader in place of the game's entity fragment shader.
            Files.writeString(dir.resolve("entity.fsh"), content);
        } catch (Exception e) {
            PulseTrimsConfig.LOGGER.error("Failed to write entity.fsh", e);
        }
    }
}
