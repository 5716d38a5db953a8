/*
 * Edits one pulse-trim style preset through an options list, working on a clone so nothing is
 * persisted until the user confirms. The constructor clones the given preset into `work` and loads
 * its factory defaults; every widget setter writes into `work`, then `markChanged` compares it
 * with those defaults to enable Reset, and the lock methods enable or disable sliders that only
 * matter for certain settings. Paste and Reset copy `work` into `original` and replace this screen
 * with a fresh instance, because widgets take their starting values only when they are built.
 * Done, Add and Escape persist through `PulseTrimsPresetManager` and then open a new
 * `StyleListScreen` over `grandparent`. `init` needs `super.init()` to run first, since the lock
 * and name checks read fields assigned while the option list and footer are built.
 */
package com.bd0518.pulse_trims.screens;

import com.bd0518.pulse_trims.PulseTrimsConfig;
import com.bd0518.pulse_trims.PulseTrimsPresetManager;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class StyleSettingsScreen extends OptionsSubScreen {
    private final Screen parent;
    /**
     * The caller's preset object; it is overwritten from `work` on Done, Paste and Reset, so the
     * list that holds it sees those values.
     */
    private final PulseTrimsConfig.Preset original;
    /**
     * Clone that every widget edits; it is compared with `factory` and copied back into `original`
     * only on confirming paths.
     */
    private final PulseTrimsConfig.Preset work;
    private final int presetIndex;
    private final List<PulseTrimsConfig.Preset> presets;
    private final boolean isNew;
    private EditBox nameField;
    private Button resetButton;
    private Button pasteButton;
    private Button doneButton;
    /**
     * Snapshot taken at construction of whether the working copy already equals the factory
     * defaults; it sets Reset's first enabled state.
     */
    private boolean isUnchanged;
    private OptionInstance<Float> squareDutyOpt;
    private OptionInstance<Float> expDecayOpt;
    private OptionInstance<Float> gaussWidthOpt;
    private OptionInstance<String> dualWaveformOpt;
    private OptionInstance<Float> chromaRatioGOpt;
    private OptionInstance<Float> chromaRatioBOpt;
    private OptionInstance<Float> noiseSpeedOpt;
    private OptionInstance<Float> rampInOpt;
    private OptionInstance<Float> rampOutOpt;
    private OptionInstance<Float> pauseLenOpt;
    private OptionInstance<Float> burstFadeOpt;
    private OptionInstance<Float> flashFreqOpt;

    /**
     * Factory defaults for this preset, loaded once per screen instance and used by `markChanged`
     * to tell whether Reset has anything to undo.
     */
    private final PulseTrimsConfig.Preset factory;
    private Screen grandparent;
    /**
     * Name the preset was stored under when editing began; the second constructor passes it
     * through rebuilds so renames are still matched against the stored entry.
     */
    private String oldName;

    /**
     * The title is a fixed "add style" text for new presets and the preset's display name
     * otherwise.
     */
    StyleSettingsScreen(Screen parent, PulseTrimsConfig.Preset p, int idx,
                        List<PulseTrimsConfig.Preset> list, boolean isNew, Screen grandparent) {
        super(parent, Minecraft.getInstance().options,
                isNew ? Component.translatable("pulse-trims.screen.add_style") : PulseTrimsPresetManager.presetDisplayName(p.name));
        this.parent = parent;
        this.original = p;
        this.presetIndex = idx;
        this.presets = list;
        this.isNew = isNew;
        this.grandparent = grandparent;
        this.oldName = p.name;
        this.work = PulseTrimsPresetManager.clone(p);
        this.factory = PulseTrimsPresetManager.loadFactory(p);
        // True when the clone already matches the factory values, in which case Reset starts
        // disabled.
        this.isUnchanged = work.contentEquals(factory);
    }

    /**
     * Used by rebuilds after Paste or Reset, where `p.name` may already hold a new name; restoring
     * `oldName` keeps duplicate checks and saving keyed to the stored name.
     */
    StyleSettingsScreen(Screen parent, PulseTrimsConfig.Preset p, int idx,
                        List<PulseTrimsConfig.Preset> list, boolean isNew, Screen grandparent, String oldName) {
        this(parent, p, idx, list, isNew, grandparent);
        this.oldName = oldName;
    }

    /**
     * This local name list only drives UI choices (locking the name field, Reset's tooltip,
     * keeping the name on paste); saving and resetting ask `PulseTrimsPresetManager.isBuiltin`
     * instead.
     */
    private static boolean isBuiltin(String name) {
        return List.of("Classic Pulse", "Breathing", "Cyberpunk", "Dark-Only Pulse", "Heartbeat").contains(name);
    }

    @Override
    protected void init() {
        super.init();
        // Sets each dependent widget's enabled state to match the loaded values, since setters
        // only run on user changes.
        refreshAllLocks();
        validateName();
        // The responder is attached after the first check, so every later keystroke re-runs the
        // same validation on the Done button.
        nameField.setResponder(text -> validateName());
        if (isNew) {
            this.setInitialFocus(nameField);
        }
    }

    @Override
    protected void addOptions() {
        this.list.addHeader(Component.translatable("pulse-trims.group.style_name"));
        // The name box spans the full 310-pixel row and is added with `addSmall` and a null
        // partner so it sits alone.
        nameField = new EditBox(font, 0, 0, 310, 20, Component.empty());
        nameField.setValue(work.name);
        nameField.setHint(Component.translatable("pulse-trims.hint.name"));
        // Built-in styles keep their name when edited; a new preset may still use any name that
        // passes validation.
        if (!isNew && isBuiltin(work.name)) {
            nameField.setEditable(false);
        }
        list.addSmall(nameField, null);
        this.list.addHeader(Component.translatable("pulse-trims.group.waveform"));
        // Changing the waveform re-runs only the waveform locks, so the duty, decay and width
        // sliders are enabled just for square, exponential and gaussian.
        list.addBig(cycleOption("pulse-trims.param.waveform", "waveform", work.waveform,
                List.of("sin", "triangle", "sawtooth", "square", "half-sine", "exponential", "gaussian"),
                v -> {
                    work.waveform = v;
                    refreshWaveformLocks();
                },
                StyleSettingsScreen::waveformTooltip));
        // These option instances are kept in fields so the lock methods can look up their widgets
        // later.
        squareDutyOpt = slider("pulse-trims.param.square_duty", work.squareDuty, 0f, 1f, 0.01f, "%.2f", v -> work.squareDuty = v, "pulse-trims.tooltip.param.square_duty");
        list.addBig(squareDutyOpt);
        expDecayOpt = slider("pulse-trims.param.exp_decay", work.expDecay, 1f, 20f, 0.1f, "%.1f", v -> work.expDecay = v, "pulse-trims.tooltip.param.exp_decay");
        list.addBig(expDecayOpt);
        gaussWidthOpt = slider("pulse-trims.param.gauss_width", work.gaussWidth, 1f, 10f, 0.1f, "%.1f", v -> work.gaussWidth = v, "pulse-trims.tooltip.param.gauss_width");
        list.addBig(gaussWidthOpt);
        this.list.addHeader(Component.translatable("pulse-trims.group.asymmetry"));
        list.addBig(cycleOption("pulse-trims.param.asymmetry", "asymmetry", work.asymmetry,
                List.of("symmetric", "fast-rise", "slow-rise", "1:2", "2:1", "1:3", "3:1"),
                v -> work.asymmetry = v,
                StyleSettingsScreen::asymmetryTooltip));
        this.list.addHeader(Component.translatable("pulse-trims.group.timing"));
        list.addBig(slider("pulse-trims.param.speed", work.speed, 1f, 50000f, 1f, "%.0f", v -> work.speed = v, "pulse-trims.tooltip.param.speed"));
        list.addBig(slider("pulse-trims.param.curve", work.curve, 1f, 5f, 0.1f, "%.1f", v -> work.curve = v, "pulse-trims.tooltip.param.curve"));
        list.addBig(slider("pulse-trims.param.boost", work.boost, 1f, 5f, 0.05f, "%.2f", v -> work.boost = v, "pulse-trims.tooltip.param.boost"));
        this.list.addHeader(Component.translatable("pulse-trims.group.ripple"));
        list.addBig(slider("pulse-trims.param.ripple", work.ripple, -30f, 30f, 0.1f, "%.1f", v -> work.ripple = v, "pulse-trims.tooltip.param.ripple"));
        list.addBig(cycleOption("pulse-trims.param.ripple_mode", "ripple_mode", work.rippleMode,
                List.of("none", "vertical", "horizontal", "radial", "diagonal", "anti-diagonal", "angular"),
                v -> work.rippleMode = v,
                StyleSettingsScreen::rippleModeTooltip));
        this.list.addHeader(Component.translatable("pulse-trims.group.color"));
        list.addBig(slider("pulse-trims.param.saturation", work.saturation, 0.5f, 2f, 0.05f, "%.2f", v -> work.saturation = v, "pulse-trims.tooltip.param.saturation"));
        list.addBig(slider("pulse-trims.param.tint_r", work.tintR, 0.5f, 3f, 0.05f, "%.2f", v -> work.tintR = v, "pulse-trims.tooltip.param.tint_r"));
        list.addBig(slider("pulse-trims.param.tint_g", work.tintG, 0.5f, 3f, 0.05f, "%.2f", v -> work.tintG = v, "pulse-trims.tooltip.param.tint_g"));
        list.addBig(slider("pulse-trims.param.tint_b", work.tintB, 0.5f, 3f, 0.05f, "%.2f", v -> work.tintB = v, "pulse-trims.tooltip.param.tint_b"));
        list.addBig(slider("pulse-trims.param.hue", work.hue, 0f, 360f, 1f, "%.0f°", v -> work.hue = v, "pulse-trims.tooltip.param.hue"));
        this.list.addHeader(Component.translatable("pulse-trims.group.dual_layer"));
        // With a step of 1000 the value snaps to thousands: a slider position of 0.123 gives 6150,
        // which rounds to 6 steps, so 6000 is stored.
        list.addBig(slider("pulse-trims.param.dual_freq", work.dualFreq, 0f, 50000f, 1000f, "%.0f", v -> work.dualFreq = v, "pulse-trims.tooltip.param.dual_freq"));
        // This lambda names `dualWaveformOpt`, which is assigned a few lines below; it only runs
        // on a user change, by which time the field is set.
        list.addBig(slider("pulse-trims.param.dual_amp", work.dualAmp, 0f, 1f, 0.01f, "%.2f", v -> {
            work.dualAmp = v;
            setActive(dualWaveformOpt, v > 0);
        }, "pulse-trims.tooltip.param.dual_amp"));
        dualWaveformOpt = cycleOption("pulse-trims.param.dual_waveform", "dual_waveform", work.dualWaveform,
                List.of("sin", "triangle", "sawtooth", "square"),
                v -> work.dualWaveform = v,
                StyleSettingsScreen::dualWaveformTooltip);
        list.addBig(dualWaveformOpt);
        this.list.addHeader(Component.translatable("pulse-trims.group.lighting"));
        list.addBig(slider("pulse-trims.param.env_light", work.envLight, 0f, 1f, 0.01f, "%.2f", v -> work.envLight = v, "pulse-trims.tooltip.param.env_light"));
        list.addBig(slider("pulse-trims.param.dark_floor", work.darkFloor, 0f, 1f, 0.01f, "%.2f", v -> work.darkFloor = v, "pulse-trims.tooltip.param.dark_floor"));
        this.list.addHeader(Component.translatable("pulse-trims.group.chroma"));
        // Raising the shift above zero enables both channel ratio sliders; at exactly 0 both are
        // disabled.
        list.addBig(slider("pulse-trims.param.chroma_shift", work.chromaShift, 0f, 1f, 0.01f, "%.2f", v -> {
            work.chromaShift = v;
            refreshChromaLocks();
        }, "pulse-trims.tooltip.param.chroma_shift"));
        chromaRatioGOpt = slider("pulse-trims.param.chroma_ratio_g", work.chromaRatioG, 0f, 1f, 0.01f, "%.2f", v -> work.chromaRatioG = v, "pulse-trims.tooltip.param.chroma_ratio_g");
        list.addBig(chromaRatioGOpt);
        chromaRatioBOpt = slider("pulse-trims.param.chroma_ratio_b", work.chromaRatioB, 0f, 1f, 0.01f, "%.2f", v -> work.chromaRatioB = v, "pulse-trims.tooltip.param.chroma_ratio_b");
        list.addBig(chromaRatioBOpt);
        this.list.addHeader(Component.translatable("pulse-trims.group.noise"));
        // Noise speed is enabled only while noise is above zero; like the dual amplitude setter,
        // this lambda refers to a field assigned just after it.
        list.addBig(slider("pulse-trims.param.noise", work.noise, 0f, 1f, 0.01f, "%.2f", v -> {
            work.noise = v;
            setActive(noiseSpeedOpt, v > 0);
        }, "pulse-trims.tooltip.param.noise"));
        noiseSpeedOpt = slider("pulse-trims.param.noise_speed", work.noiseSpeed, 0.1f, 50f, 0.1f, "%.1f", v -> work.noiseSpeed = v, "pulse-trims.tooltip.param.noise_speed");
        list.addBig(noiseSpeedOpt);
        this.list.addHeader(Component.translatable("pulse-trims.group.cycle"));
        list.addBig(slider("pulse-trims.param.intvl_jitter", work.intervalJitter, 0f, 1f, 0.01f, "%.2f", v -> work.intervalJitter = v, "pulse-trims.tooltip.param.intvl_jitter"));
        // A cycle length change also refreshes the flash locks, because the flash frequency slider
        // depends on whether the cycle length is zero.
        list.addBig(slider("pulse-trims.param.cycle_len", work.cycleLength, 0f, 20f, 0.1f, "%.1f", v -> {
            work.cycleLength = v;
            refreshCycleLocks();
        }, "pulse-trims.tooltip.param.cycle_len"));
        rampInOpt = slider("pulse-trims.param.ramp_in", work.rampIn, 0f, 1f, 0.01f, "%.2f", v -> work.rampIn = v, "pulse-trims.tooltip.param.ramp_in");
        list.addBig(rampInOpt);
        rampOutOpt = slider("pulse-trims.param.ramp_out", work.rampOut, 0f, 1f, 0.01f, "%.2f", v -> work.rampOut = v, "pulse-trims.tooltip.param.ramp_out");
        list.addBig(rampOutOpt);
        this.list.addHeader(Component.translatable("pulse-trims.group.flash"));
        // The slider yields a float, so it is rounded before storing into the integer count; with
        // a step of 1 it is already whole.
        list.addBig(slider("pulse-trims.param.flash_count", work.flashCount, 0f, 10f, 1f, "%.0f", v -> {
            work.flashCount = Math.round(v);
            refreshFlashLocks();
        }, "pulse-trims.tooltip.param.flash_count"));
        pauseLenOpt = slider("pulse-trims.param.pause_len", work.pauseLength, 0f, 1f, 0.01f, "%.2f", v -> work.pauseLength = v, "pulse-trims.tooltip.param.pause_len");
        list.addBig(pauseLenOpt);
        burstFadeOpt = slider("pulse-trims.param.burst_fade", work.burstFade, 0f, 1f, 0.01f, "%.2f", v -> work.burstFade = v, "pulse-trims.tooltip.param.burst_fade");
        list.addBig(burstFadeOpt);
        flashFreqOpt = slider("pulse-trims.param.flash_freq", work.flashFreq, 1f, 120f, 1f, "%.0f", v -> work.flashFreq = v, "pulse-trims.tooltip.param.flash_freq");
        list.addBig(flashFreqOpt);
    }

    /**
     * Widgets are found by their option instance; a null result, when the option has no widget in
     * the list, is skipped.
     */
    private void setActive(OptionInstance<?> opt, boolean active) {
        AbstractWidget w = list.findOption(opt);
        if (w != null) w.active = active;
    }

    private void refreshWaveformLocks() {
        setActive(squareDutyOpt, "square".equals(work.waveform));
        setActive(expDecayOpt, "exponential".equals(work.waveform));
        setActive(gaussWidthOpt, "gaussian".equals(work.waveform));
    }

    private void refreshChromaLocks() {
        setActive(chromaRatioGOpt, work.chromaShift > 0);
        setActive(chromaRatioBOpt, work.chromaShift > 0);
    }

    /**
     * Ramp-in and ramp-out apply only with a positive cycle length, e.g. 0.5 enables them while 0
     * disables them.
     */
    private void refreshCycleLocks() {
        boolean on = work.cycleLength > 0;
        setActive(rampInOpt, on);
        setActive(rampOutOpt, on);
        refreshFlashLocks();
    }

    /**
     * Covers every dependent widget in one pass; used once from `init` after the list exists.
     */
    private void refreshAllLocks() {
        refreshWaveformLocks();
        setActive(dualWaveformOpt, work.dualAmp > 0);
        refreshChromaLocks();
        setActive(noiseSpeedOpt, work.noise > 0);
        refreshCycleLocks();
    }

    /**
     * Pause and fade follow the flash count alone; the frequency slider also needs a zero cycle
     * length, so a count of 3 with cycle length 0.5 leaves only pause and fade enabled.
     */
    private void refreshFlashLocks() {
        boolean on = work.flashCount > 0;
        setActive(pauseLenOpt, on);
        setActive(burstFadeOpt, on);
        setActive(flashFreqOpt, on && work.cycleLength == 0);
    }

    /**
     * Builds a cycling button over the fixed list `o`: each value is labelled by the key
     * "pulse-trims.value." plus `cat` plus the value, values outside the list are rejected as
     * empty, and every change calls the setter and then `markChanged`.
     */
    private OptionInstance<String> cycleOption(String n, String cat, String c, List<String> o, Consumer<String> s, Function<String, String> tFn) {
        return new OptionInstance<>(n,
                val -> Tooltip.create(Component.translatable(tFn.apply(val))),
                (caption, val) -> Component.translatable("pulse-trims.value." + cat + "." + val),
                new OptionInstance.LazyEnum<>(() -> o, v -> o.contains(v) ? Optional.of(v) : Optional.empty(), Codec.STRING),
                Codec.STRING, c, v -> {
                    s.accept(v);
                    markChanged();
                });
    }

    /**
     * Builds a 0..1 slider over [mn, mx], labelled as caption plus the value in `fmt`, with a
     * single fixed tooltip key; every change runs the setter and then `markChanged`.
     */
    private OptionInstance<Float> slider(String n, float v, float mn, float mx, float st, String fmt, Consumer<Float> s, String t) {
        final double range = mx - mn;
        return new OptionInstance<>(n,
                val -> Tooltip.create(Component.translatable(t)),
                (caption, val) -> Component.literal(caption.getString() + ": " + String.format(fmt, val)),
                // Maps the 0..1 slider position onto [mn, mx], snapped to multiples of st
                OptionInstance.UnitDouble.INSTANCE.xmap(
                        sliderVal -> Math.round((mn + sliderVal * range) / st) * st,
                        value -> Mth.clamp((value.floatValue() - mn) / range, 0.0f, 1.0f)),
                v, val -> {
                    s.accept(val);
                    markChanged();
                });
    }

    /**
     * Each option value gets its own tooltip key, e.g. "gaussian" maps to
     * "pulse-trims.tooltip.param.waveform.gaussian".
     */
    private static String waveformTooltip(String v) { return "pulse-trims.tooltip.param.waveform." + v; }
    private static String asymmetryTooltip(String v) { return "pulse-trims.tooltip.param.asymmetry." + v; }
    private static String rippleModeTooltip(String v) { return "pulse-trims.tooltip.param.ripple_mode." + v; }
    private static String dualWaveformTooltip(String v) { return "pulse-trims.tooltip.param.dual_waveform." + v; }

    /**
     * Reset only exists for existing presets, so new presets skip this; otherwise it is enabled
     * whenever the working copy differs from the factory values.
     */
    private void markChanged() {
        if (resetButton != null) {
            resetButton.active = !work.contentEquals(factory);
        }
    }

    @Override
    protected void addFooter() {
        // New presets get Cancel, Paste and Add; existing ones get Cancel, Reset, Paste and Done,
        // all 98 pixels wide with 8-pixel gaps.
        LinearLayout footer = this.layout.addToFooter(LinearLayout.horizontal()).spacing(8);
        footer.defaultCellSetting().alignHorizontallyCenter();
        if (isNew) {
            footer.addChild(Button.builder(CommonComponents.GUI_CANCEL, b -> onClose()).width(98).build());
            pasteButton = Button.builder(Component.translatable("pulse-trims.button.paste"),
                    b -> pasteFromClipboard()).width(98).build();
            pasteButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.tooltip.paste")));
            footer.addChild(pasteButton);
            doneButton = Button.builder(CommonComponents.GUI_DONE, b -> doAdd()).width(98).build();
            // Starts disabled; `validateName` in `init` re-evaluates it right after the footer
            // exists.
            doneButton.active = false;
            footer.addChild(doneButton);
        } else {
            // Returns to the parent without persisting anything from this screen.
            footer.addChild(Button.builder(CommonComponents.GUI_CANCEL, b -> minecraft.gui.setScreen(parent)).width(98).build());
            resetButton = Button.builder(Component.translatable("pulse-trims.button.reset"), b -> reset()).width(98).build();
            resetButton.active = !isUnchanged;
            // Custom presets get a tooltip explaining what Reset does for them; built-in ones have
            // none.
            if (!isBuiltin(work.name)) {
                resetButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.tooltip.reset_custom")));
            }
            footer.addChild(resetButton);
            pasteButton = Button.builder(Component.translatable("pulse-trims.button.paste"),
                    b -> pasteFromClipboard()).width(98).build();
            pasteButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.tooltip.paste")));
            footer.addChild(pasteButton);
            doneButton = Button.builder(CommonComponents.GUI_DONE, b -> done()).width(98).build();
            footer.addChild(doneButton);
        }
    }

    /**
     * Stores a clone so that later edits to `work` cannot reach the saved preset, then opens a
     * fresh list screen so the new entry shows.
     */
    private void doAdd() {
        work.name = nameField.getValue().trim();
        PulseTrimsPresetManager.createPreset(PulseTrimsPresetManager.clone(work));
        minecraft.gui.setScreen(new StyleListScreen(grandparent));
    }

    /**
     * The same rules as `validateName`, but returned as a boolean for `onClose`: empty names and
     * names with any of \ / : * ? " < > | fail, e.g. "a/b"; keeping the stored name, or creating a
     * new preset, skips the duplicate lookup.
     */
    private boolean isNameValid() {
        String text = nameField.getValue().trim();
        if (text.isEmpty()) return false;
        if (text.matches(".*[\\\\/:*?\"<>|].*")) return false;
        return isNew || text.equals(oldName) || !PulseTrimsPresetManager.isNameDuplicate(text);
    }

    /**
     * The first rule that fails disables Done and sets a tooltip for that rule; only a name
     * passing all three re-enables Done and clears the tooltip.
     */
    private void validateName() {
        String text = nameField.getValue().trim();
        if (text.isEmpty()) {
            doneButton.active = false;
            doneButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.validate.empty")));
        } else if (text.matches(".*[\\\\/:*?\"<>|].*")) {
            doneButton.active = false;
            doneButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.validate.chars")));
        } else if ((isNew || !text.equals(oldName)) && PulseTrimsPresetManager.isNameDuplicate(text)) {
            doneButton.active = false;
            doneButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.validate.duplicate")));
        } else {
            doneButton.active = true;
            doneButton.setTooltip(null);
        }
    }

    /**
     * Reads the clipboard as preset JSON; a parse exception or a null result leaves the preset as
     * it is and switches the Paste tooltip to an error message.
     */
    private void pasteFromClipboard() {
        PulseTrimsConfig.Preset parsed;
        String raw = minecraft.keyboardHandler.getClipboard();
        try {
            parsed = PulseTrimsConfig.GSON.fromJson(raw, PulseTrimsConfig.Preset.class);
        } catch (Exception e) { parsed = null; }
        if (parsed == null) {
            pasteButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.tooltip.paste_invalid")));
            return;
        }
        pasteButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.tooltip.paste")));
        // Values are clamped before copying so pasted numbers stay within the ranges the preset
        // accepts.
        parsed.clamp();
        // The current name is kept in case a built-in preset has to keep it after the copy
        // overwrites it.
        String savedName = work.name;
        work.copyFrom(parsed);
        // New presets copy the pasted values into `original` and reopen in add mode, so the
        // rebuilt widgets show them and the name is still validated as new.
        if (isNew) {
            nameField.setValue(work.name);
            original.copyFrom(work);
            minecraft.gui.setScreen(new StyleSettingsScreen(parent, original, presetIndex, presets, true, grandparent, oldName));
        } else {
            // Built-in presets keep their own name after a paste; custom presets take the pasted
            // name.
            if (isBuiltin(original.name)) {
                work.name = savedName;
            } else {
                nameField.setValue(work.name);
            }
            rebuildWithCopy();
        }
    }

    /**
     * Writes the edited copy into the caller's object, then saves: built-in styles store an
     * override keyed by the stored name, others are updated through `oldName` so a rename replaces
     * the old entry.
     */
    private void done() {
        work.name = nameField.getValue().trim();
        original.copyFrom(work);
        if (PulseTrimsPresetManager.isBuiltin(oldName)) {
            PulseTrimsPresetManager.saveBuiltinCustom(oldName, original);
        } else {
            PulseTrimsPresetManager.updatePreset(original, oldName);
        }
        PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
        // The active-preset check uses the name the preset was stored under, so a renamed active
        // preset is re-applied at once under its new name.
        if (oldName.equals(cfg.activePreset)) {
            cfg.applyPreset(original);
        }
        minecraft.gui.setScreen(new StyleListScreen(grandparent));
    }

    /**
     * Reloads the factory values instead of reusing the field, drops any saved built-in override,
     * and keeps the current working name before rebuilding.
     */
    private void reset() {
        PulseTrimsConfig.Preset factory = PulseTrimsPresetManager.loadFactory(original);
        if (PulseTrimsPresetManager.isBuiltin(original.name)) {
            PulseTrimsPresetManager.deleteBuiltinCustom(original.name);
        }
        String savedName = work.name;
        work.copyFrom(factory);
        work.name = savedName;
        rebuildWithCopy();
    }

    /**
     * Widgets read their values only when built, so showing changed values needs a new screen; it
     * stays in edit mode and passes `oldName` on.
     */
    private void rebuildWithCopy() {
        original.copyFrom(work);
        minecraft.gui.setScreen(new StyleSettingsScreen(parent, original, presetIndex, presets, false, grandparent, oldName));
    }

    /**
     * Escape discards a new preset, saves an existing one as Done would when its name is valid,
     * and otherwise returns to the parent without saving.
     */
    @Override
    public void onClose() {
        if (isNew) {
            minecraft.gui.setScreen(new StyleListScreen(grandparent));
        } else if (isNameValid()) {
            done();
        } else {
            minecraft.gui.setScreen(parent);
        }
    }
}
