/*
 * Options sub-screen for seven glow parameters, edited through sliders that write into working
 * fields copied from PulseTrimsConfig at construction. Done, or closing the screen, copies all
 * working values back to the config and saves. Reset writes the defaults straight into the config
 * and opens a fresh instance, whose constructor reads them back into the working fields. Cancel
 * returns to the parent without copying anything, so the config keeps its earlier values. After
 * each slider change the reset button's enabled state is recomputed from isDefault.
 */
package com.bd0518.pulse_trims.screens;

import com.bd0518.pulse_trims.PulseTrimsConfig;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class GlowSettingsScreen extends OptionsSubScreen {
    private final Screen parent;

    /**
     * Sliders change only these working values; the config sees them in onDone.
     */
    private float wTintR, wTintG, wTintB, wBoost, wSat, wEnv, wHue;
    private Button resetButton;

    public GlowSettingsScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options, Component.translatable("pulse-trims.screen.glow_settings"));
        this.parent = parent;
        PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
        wTintR = cfg.glowTintR; wTintG = cfg.glowTintG; wTintB = cfg.glowTintB;
        wBoost = cfg.glowBoost; wSat = cfg.glowSaturation; wEnv = cfg.glowEnvLight; wHue = cfg.glowHue;
    }

    private boolean isDefault() {
        // Exact float comparison against the same defaults that reset writes; moving any slider
        // off its default makes this false.
        return wTintR == 1f && wTintG == 1f && wTintB == 1f &&
               wBoost == 1.4f && wSat == 1f && wEnv == 0f && wHue == 0f;
    }

    @Override
    protected void addOptions() {
        this.list.addBig(slider("pulse-trims.param.glow_tint_r", wTintR, 0.5f, 3.0f, 0.05f, "%.2f", v -> wTintR = v, "pulse-trims.tooltip.param.glow_tint_r"));
        this.list.addBig(slider("pulse-trims.param.glow_tint_g", wTintG, 0.5f, 3.0f, 0.05f, "%.2f", v -> wTintG = v, "pulse-trims.tooltip.param.glow_tint_g"));
        this.list.addBig(slider("pulse-trims.param.glow_tint_b", wTintB, 0.5f, 3.0f, 0.05f, "%.2f", v -> wTintB = v, "pulse-trims.tooltip.param.glow_tint_b"));
        this.list.addBig(slider("pulse-trims.param.glow_boost", wBoost, 1.0f, 5.0f, 0.05f, "%.2f", v -> wBoost = v, "pulse-trims.tooltip.param.glow_boost"));
        this.list.addBig(slider("pulse-trims.param.glow_saturation", wSat, 0.5f, 2.0f, 0.05f, "%.2f", v -> wSat = v, "pulse-trims.tooltip.param.glow_saturation"));
        this.list.addBig(slider("pulse-trims.param.glow_hue", wHue, 0f, 360f, 1f, "%.0f°", v -> wHue = v, "pulse-trims.tooltip.param.glow_hue"));
        this.list.addBig(slider("pulse-trims.param.glow_env_light", wEnv, 0f, 1f, 0.01f, "%.2f", v -> wEnv = v, "pulse-trims.tooltip.param.glow_env_light"));
    }

    /**
     * Builds a float slider. The unit value d in [0,1] maps to mn + d*(mx-mn), snapped to a
     * multiple of st. For red tint (0.5 to 3.0, step 0.05), d = 0.5 gives 1.75, and 1.75/0.05 = 35
     * rounds to 35, so 1.75. The reverse maps a value with (val-mn)/range clamped to [0,1], so 2.0
     * gives 0.6. The caption is the translated label followed by the value formatted with fmt.
     */
    private OptionInstance<Float> slider(String n, float v, float mn, float mx, float st, String fmt, Consumer<Float> s, String t) {
        double range = mx - mn;
        // The change callback stores the value through s and then refreshes the reset button. The
        // null check covers the time before addFooter has created the button.
        return new OptionInstance<>(n, value -> Tooltip.create(Component.translatable(t)),
                (cap, x) -> Component.literal(cap.getString() + ": " + String.format(fmt, x)),
                OptionInstance.UnitDouble.INSTANCE.xmap(d -> Math.round((mn + d * range) / st) * st, val -> Mth.clamp((val.floatValue() - mn) / range, 0.0, 1.0)),
                v, val -> { s.accept(val); if (resetButton != null) resetButton.active = !isDefault(); });
    }

    @Override
    protected void addFooter() {
        LinearLayout footer = layout.addToFooter(LinearLayout.horizontal()).spacing(8);
        footer.defaultCellSetting().alignHorizontallyCenter();
        footer.addChild(Button.builder(CommonComponents.GUI_CANCEL, (button) -> this.minecraft.gui.setScreen(this.parent)).width(98).build());
        resetButton = Button.builder(Component.translatable("pulse-trims.button.reset"), b -> reset()).width(98).build();
        // Starts disabled when every working value already equals its default.
        resetButton.active = !isDefault();
        footer.addChild(resetButton);
        footer.addChild(Button.builder(CommonComponents.GUI_DONE, b -> onDone()).width(98).build());
    }

    private void reset() {
        PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
        cfg.glowTintR = 1f; cfg.glowTintG = 1f; cfg.glowTintB = 1f;
        cfg.glowBoost = 1.4f; cfg.glowSaturation = 1f; cfg.glowEnvLight = 0f; cfg.glowHue = 0f;
        // The new instance's constructor re-reads the config, so its sliders open on the defaults
        // just written.
        this.minecraft.gui.setScreen(new GlowSettingsScreen(parent));
    }

    private void onDone() {
        PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
        cfg.glowTintR = wTintR; cfg.glowTintG = wTintG; cfg.glowTintB = wTintB;
        cfg.glowBoost = wBoost; cfg.glowSaturation = wSat; cfg.glowEnvLight = wEnv; cfg.glowHue = wHue;
        PulseTrimsConfig.save();
        this.minecraft.gui.setScreen(parent);
    }

    /**
     * Closing the screen commits like Done, so edits are kept, not discarded.
     */
    @Override
    public void onClose() { onDone(); }
}
