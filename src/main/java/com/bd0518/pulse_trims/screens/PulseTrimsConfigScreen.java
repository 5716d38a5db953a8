/*
 * Top-level settings screen that holds the chosen mode in a working field and opens
 * StyleListScreen and GlowSettingsScreen as children, with itself as parent. The mode reaches
 * PulseTrimsConfig only on Done or close. Reset applies the first preset, saves at once and
 * rebuilds the widgets. On Done, if needsReload reports true, a confirmation screen offers to call
 * ShaderGenerator.writeToConfig and reload resource packs before returning to the parent.
 */
package com.bd0518.pulse_trims.screens;

import com.bd0518.pulse_trims.PulseTrimsConfig;
import com.bd0518.pulse_trims.PulseTrimsPresetManager;
import com.bd0518.pulse_trims.shader.ShaderGenerator;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.PlainTextButton;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.layouts.FrameLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class PulseTrimsConfigScreen extends Screen {
    private final Screen parent;
    /**
     * Working mode, one of pulse, glow or off.
     */
    private String wMode;
    private Button resetButton;

    public PulseTrimsConfigScreen(Screen parent) {
        super(Component.literal("Pulse Trims"));
        this.parent = parent;
        PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
        // The snapshot is taken in the constructor, not in init, so returning from a child screen
        // or rebuilding widgets does not retake it.
        PulseTrimsConfig.takeSnapshot();
        wMode = cfg.mode;
    }

    @Override
    protected void init() {
        int cx = this.width / 2;

        LinearLayout middle = LinearLayout.vertical().spacing(6);

        // Each value's label comes from the key pulse-trims.value.pulse_mode plus the value. A
        // change only updates wMode and the reset button, leaving the config mode untouched until
        // Done.
        middle.addChild(CycleButton.builder((v) -> Component.translatable("pulse-trims.value.pulse_mode." + v), wMode)
            .withValues(List.of("pulse", "glow", "off"))
            .create(0, 0, 200, 20, Component.translatable("pulse-trims.label.mode"), (button, value) -> {
                wMode = value;
                if (resetButton != null) {
                    // Mirrors the atDefault check below, using the value just selected.
                    resetButton.active = !"pulse".equals(value) ||
                            !"Classic Pulse".equals(PulseTrimsConfig.getInstance().activePreset);
                }
            }));

        // The label is built in init, so it shows the current active preset each time the screen
        // is set again, such as after returning from the style list.
        middle.addChild(Button.builder(
                Component.translatable("pulse-trims.label.style_prefix").append(PulseTrimsPresetManager.presetDisplayName(PulseTrimsConfig.getInstance().activePreset)),
                b -> minecraft.gui.setScreen(new StyleListScreen(this))).width(200).build());

        middle.addChild(Button.builder(Component.translatable("pulse-trims.button.glow_settings"), b -> minecraft.gui.setScreen(new GlowSettingsScreen(this))).width(200).build());

        // 链接图标按钮
        Identifier iconGithub = Identifier.fromNamespaceAndPath("pulse-trims", "icon/github");
        Identifier iconDiscord = Identifier.fromNamespaceAndPath("pulse-trims", "icon/discord");

        LinearLayout icons = LinearLayout.horizontal().spacing(4);
        
        // Each link button opens its address through ConfirmLinkScreen, which asks the player
        // before leaving the game.
        SpriteIconButton gitHubButton = SpriteIconButton.builder(Component.literal("GitHub"), 
                btn -> ConfirmLinkScreen.confirmLinkNow(this, "https://code.example/example-author/pulse-trims/issues"), false)
            .size(20, 20)
            .sprite(new WidgetSprites(iconGithub, iconGithub), 16, 16)
            .build();
        gitHubButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.tooltip.github")));
        icons.addChild(gitHubButton);

        SpriteIconButton discordButton = SpriteIconButton.builder(Component.literal("Discord"), 
                btn -> ConfirmLinkScreen.confirmLinkNow(this, "https://chat.example/invite/pulse-trims"), false)
            .size(20, 20)
            .sprite(new WidgetSprites(iconDiscord, iconDiscord), 16, 16)
            .build();
        discordButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.tooltip.discord")));
        icons.addChild(discordButton);

        // The frame gives the icon row the same 200 width as the buttons above, so the icons sit
        // centred in that width.
        FrameLayout iconFrame = new FrameLayout();
        iconFrame.addChild(icons);
        iconFrame.setMinWidth(200);
        middle.addChild(iconFrame);

        // Elements must be arranged before their widgets are registered and the column is centred,
        // because middle.getY() is read afterwards for the title.
        middle.arrangeElements();
        middle.visitWidgets(this::addRenderableWidget);
        FrameLayout.centerInRectangle(middle, 0, 0, this.width, this.height);

        // 模组名称，点击打开模组页面
        int titleW = this.font.width("Pulse Trims");
        // The title sits halfway into the gap above the column: with middle.getY() = 80 it is
        // drawn at y 28, and the author line at 42.
        this.addRenderableWidget(new PlainTextButton(cx - titleW / 2, middle.getY() / 2 - 12, titleW, 10, 
            Component.literal("Pulse Trims"), 
            btn -> ConfirmLinkScreen.confirmLinkNow(this, "https://mods.example/mod/pulse-trims"), this.font));

        // 作者文字使用浅灰色 (11184810 即 0xAAAAAA)
        this.addRenderableWidget(new PlainTextButton(cx - this.font.width("By Example Author") / 2, middle.getY() / 2 + 2, this.font.width("By Example Author"), 10,
            Component.literal("By Example Author").withColor(11184810), 
            btn -> ConfirmLinkScreen.confirmLinkNow(this, "https://mods.example/user/example-author"), this.font));

        LinearLayout footer = LinearLayout.horizontal().spacing(8);
        footer.addChild(Button.builder(CommonComponents.GUI_CANCEL, b -> minecraft.gui.setScreen(parent)).width(98).build());
        // The reset button starts enabled unless the screen already shows the default, which is
        // mode pulse with the Classic Pulse preset.
        boolean atDefault = "pulse".equals(wMode) && "Classic Pulse".equals(PulseTrimsConfig.getInstance().activePreset);
        resetButton = Button.builder(Component.translatable("pulse-trims.button.reset"), b -> {
            // Reset Mode to default (pulse) + apply default preset immediately
            wMode = "pulse";
            PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
            // Index 0 of the preset list serves as the default. It is applied and saved at once,
            // unlike the mode, which stays in wMode until Done.
            cfg.applyPreset(PulseTrimsPresetManager.getPresets().get(0));
            cfg.activePreset = PulseTrimsPresetManager.getPresets().get(0).name;
            PulseTrimsConfig.save();
            // Rebuilding re-runs init, so the cycle button, style label and reset button show the
            // reset state.
            rebuildWidgets();
        }).width(98).build();
        resetButton.active = !atDefault;
        footer.addChild(resetButton);
        footer.addChild(Button.builder(CommonComponents.GUI_DONE, b -> onDone()).width(98).build());
        footer.arrangeElements();
        footer.visitWidgets(this::addRenderableWidget);
        // The footer is centred in the bottom 30 pixels of the screen.
        FrameLayout.centerInRectangle(footer, 0, this.height - 30, this.width, 30);
    }

    private void onDone() {
        PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
        // The mode is saved before the reload check, so declining the confirmation returns here
        // with the config already written.
        cfg.mode = wMode;
        PulseTrimsConfig.save();
        if (cfg.needsReload()) {
            minecraft.gui.setScreen(new ConfirmScreen(confirmed -> {
                if (confirmed) {
                    ShaderGenerator.writeToConfig();
                    // writeToConfig runs first, so its output exists before the resource packs
                    // reload.
                    Minecraft.getInstance().reloadResourcePacks();
                    minecraft.gui.setScreen(parent);
                } else {
                    minecraft.gui.setScreen(this);
                }
            }, Component.translatable("pulse-trims.confirm.apply_title"),
                    Component.translatable("pulse-trims.confirm.apply_desc"),
                    Component.translatable("pulse-trims.button.apply"), CommonComponents.GUI_CANCEL));
        } else {
            minecraft.gui.setScreen(parent);
        }
    }

    @Override
    public void onClose() {
        // Closing the screen behaves like Done.
        onDone();
    }
}
