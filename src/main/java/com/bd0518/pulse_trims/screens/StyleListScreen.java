/*
 * Shows the saved trim styles as a selectable list, with footer buttons to delete, copy, edit, add
 * or import a style, open the presets folder, or confirm one as active. The constructor reloads
 * presets when the manager reports pending changes and picks the active preset's index, falling
 * back to 0. Both the list and the footer read that index when the widgets are built. The delete
 * button's enabled state is set once in addFooter and then kept in step by the list's setSelected
 * override. Delete and import reload presets and open a fresh StyleListScreen with the same
 * parent, while Done applies the selected preset and saves the config.
 */
package com.bd0518.pulse_trims.screens;

import com.bd0518.pulse_trims.PulseTrimsConfig;
import com.bd0518.pulse_trims.PulseTrimsPresetManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class StyleListScreen extends OptionsSubScreen {

    /**
     * Shared config singleton; changes made here only persist through PulseTrimsConfig.save().
     */
    private final PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
    private PresetSelectionList presetList;
    /**
     * Position in getPresets() chosen at construction and read by the list constructor and
     * addFooter, which assumes at least one preset exists.
     */
    private int selectedPresetIdx;
    private Button deleteButton;

    public StyleListScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options,
                Component.translatable("pulse-trims.screen.style"));
        // Rereads presets only when drainDirty reports pending changes.
        if (PulseTrimsPresetManager.drainDirty()) PulseTrimsPresetManager.loadAll();
        // indexOf gives -1 when the active name is not listed, and the next line then selects the
        // first preset instead.
        selectedPresetIdx = indexOf(cfg.activePreset);
        if (selectedPresetIdx < 0) selectedPresetIdx = 0;
        // Sized for the three button rows of 20px buttons with 6px spacing; the list's height
        // subtracts the same 84.
        layout.setFooterHeight(84);
    }

    /**
     * Linear scan with exact, case-sensitive matching; with duplicate names the first match wins.
     */
    private int indexOf(String name) {
        for (int i = 0; i < PulseTrimsPresetManager.getPresets().size(); i++)
            if (PulseTrimsPresetManager.getPresets().get(i).name.equals(name)) return i;
        return -1;
    }

    @Override
    protected void addContents() {
        presetList = layout.addToContents(new PresetSelectionList(minecraft));
    }

    /**
     * No option widgets: the preset list added in addContents is the only content.
     */
    @Override protected void addOptions() {}

    @Override
    protected void addFooter() {
        LinearLayout footer = layout.addToFooter(LinearLayout.vertical());
        footer.spacing(6);
        footer.defaultCellSetting().alignHorizontallyCenter();

        // Used only to give the delete button its initial state.
        PulseTrimsConfig.Preset sel = PulseTrimsPresetManager.getPresets().get(selectedPresetIdx);

        LinearLayout row1 = footer.addChild(LinearLayout.horizontal().spacing(8));
        row1.defaultCellSetting().alignHorizontallyCenter();
        deleteButton = Button.builder(Component.translatable("pulse-trims.button.delete"), b -> {
            if (presetList == null || presetList.getSelected() == null) return;
            String name = presetList.getSelected().name;
            // Built-in presets are never deleted, even if this handler runs while the button is
            // enabled.
            if (PulseTrimsPresetManager.isBuiltin(name)) return;
            minecraft.gui.setScreen(new ConfirmScreen(confirmed -> {
                if (confirmed) {
                    PulseTrimsPresetManager.deletePreset(name);
                    // If the deleted preset was active, the first remaining preset is applied and
                    // saved, so the config stops naming a deleted preset.
                    if (cfg.activePreset.equals(name)) {
                        PulseTrimsConfig.Preset first = PulseTrimsPresetManager.getPresets().get(0);
                        cfg.applyPreset(first);
                        cfg.activePreset = first.name;
                        PulseTrimsConfig.save();
                    }
                    // Reloads, then builds a new screen so list indices match the new preset
                    // order.
                    PulseTrimsPresetManager.loadAll();
                    minecraft.gui.setScreen(new StyleListScreen(lastScreen));
                } else {
                    // Cancel returns to this same instance, so the selection is kept.
                    minecraft.gui.setScreen(this);
                }
            }, Component.translatable("pulse-trims.confirm.delete_title", name),
               Component.translatable("pulse-trims.confirm.delete_desc"),
               Component.translatable("pulse-trims.button.delete_confirm"),
               CommonComponents.GUI_CANCEL));
        }).width(98).build();
        // Later selection changes update this through PresetSelectionList.setSelected.
        deleteButton.active = !PulseTrimsPresetManager.isBuiltin(sel.name);
        row1.addChild(deleteButton);

        Button copyButton = Button.builder(Component.translatable("pulse-trims.button.copy"), b -> copyToClipboard())
                .width(98).build();
        copyButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.tooltip.copy")));
        row1.addChild(copyButton);

        Button settingsButton = Button.builder(Component.translatable("pulse-trims.button.style_settings"), b -> openStyleSettings())
                .width(98).build();
        settingsButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.tooltip.style_settings")));
        row1.addChild(settingsButton);

        LinearLayout row2 = footer.addChild(LinearLayout.horizontal().spacing(8));
        row2.defaultCellSetting().alignHorizontallyCenter();
        row2.addChild(Button.builder(Component.translatable("pulse-trims.button.add_style"), b -> openAddStyle())
                .width(151).build());
        Button importButton = Button.builder(Component.translatable("pulse-trims.button.import"), b -> importFromFile())
                .width(151).build();
        importButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.tooltip.import")));
        row2.addChild(importButton);

        LinearLayout row3 = footer.addChild(LinearLayout.horizontal().spacing(8));
        row3.defaultCellSetting().alignHorizontallyCenter();
        Button openButton = Button.builder(Component.translatable("pulse-trims.button.open_folder"), b -> openPresetsFolder())
                .width(151).build();
        openButton.setTooltip(Tooltip.create(Component.translatable("pulse-trims.tooltip.open_folder")));
        row3.addChild(openButton);
        row3.addChild(Button.builder(CommonComponents.GUI_DONE, b -> onDone()).width(151).build());
    }

    @Override
    protected void repositionElements() {
        super.repositionElements();
        if (presetList != null) presetList.updateSize(width, layout);
    }

    private void openAddStyle() {
        // An empty-named preset, index -1 and flag true are passed, unlike the existing index and
        // false in openStyleSettings.
        PulseTrimsConfig.Preset blank = PulseTrimsConfig.Preset.builder("").build();
        minecraft.gui.setScreen(new StyleSettingsScreen(this, blank, -1,
                PulseTrimsPresetManager.getPresets(), true, lastScreen));
    }

    private void openStyleSettings() {
        if (presetList == null || presetList.getSelected() == null) return;
        // Entry.index is the position at list build time and indexes getPresets() directly.
        int idx = presetList.getSelected().index;
        minecraft.gui.setScreen(new StyleSettingsScreen(this,
                PulseTrimsPresetManager.getPresets().get(idx), idx,
                PulseTrimsPresetManager.getPresets(), false, lastScreen));
    }

    private void copyToClipboard() {
        if (presetList == null || presetList.getSelected() == null) return;
        // Serializes the whole preset object with the shared GSON instance.
        String json = PulseTrimsConfig.GSON.toJson(
                PulseTrimsPresetManager.getPresets().get(presetList.getSelected().index));
        minecraft.keyboardHandler.setClipboard(json);
    }

    private void importFromFile() {
        // Multi-select is enabled, so several paths come back joined by '|'; null means the dialog
        // was cancelled.
        String path = TinyFileDialogs.tinyfd_openFileDialog("Import Style", "", null, "*.json", true);
        if (path == null) return;
        try {
            // The pipe is escaped because split takes a regex, where a bare | is alternation.
            for (String p : path.split("\\|")) {
                Path src = Path.of(p);
                Path dst = PulseTrimsPresetManager.DIR.resolve(src.getFileName());
                // If fname gives "red" and both red.json and red (1).json exist, the loop moves on
                // to red (2).json.
                String base = PulseTrimsPresetManager.fname(dst); int n = 1;
                while (Files.exists(dst)) { dst = PulseTrimsPresetManager.DIR.resolve(base + " (" + n + ").json"); n++; }
                // Files.copy without options throws if the target exists, which the loop above
                // avoids.
                Files.copy(src, dst);
            }
        } catch (Exception e) {
            PulseTrimsConfig.LOGGER.error("Failed to import style", e);
        }
        // Reload and reopen after the copies. If any copy throws, the remaining files are skipped
        // and those already copied are still listed.
        PulseTrimsPresetManager.loadAll();
        minecraft.gui.setScreen(new StyleListScreen(lastScreen));
    }

    private void openPresetsFolder() {
        // Opens the presets directory with the platform's file handler.
        Util.getPlatform().openFile(PulseTrimsPresetManager.DIR.toFile());
    }

    private void onDone() {
        if (presetList != null && presetList.getSelected() != null) {
            String name = presetList.getSelected().name;
            // When the selection is already active, nothing is applied or saved.
            if (!name.equals(cfg.activePreset)) {
                // Finds the preset by name rather than by Entry.index.
                for (PulseTrimsConfig.Preset p : PulseTrimsPresetManager.getPresets()) {
                    if (p.name.equals(name)) {
                        cfg.applyPreset(p);
                        cfg.activePreset = name;
                        PulseTrimsConfig.save();
                        break;
                    }
                }
            }
        }
        // Returns to the parent whether or not anything was applied.
        minecraft.gui.setScreen(lastScreen);
    }

    class PresetSelectionList extends ObjectSelectionList<PresetSelectionList.Entry> {

        /**
         * Full screen width, with a 33px top offset and 18px rows.
         */
        PresetSelectionList(Minecraft mc) {
            // Leave 84px footer for the three button rows
            super(mc, StyleListScreen.this.width, StyleListScreen.this.height - 33 - 84, 33, 18);
            // Add all presets
            int i = 0;
            for (PulseTrimsConfig.Preset p : PulseTrimsPresetManager.getPresets()) {
                Entry e = new Entry(i, p.name);
                this.addEntry(e);
                // Preselects the entry at selectedPresetIdx; with -1 nothing matches, but the
                // constructor already replaced -1 with 0.
                if (i == selectedPresetIdx) setSelected(e);
                i++;
            }
            // Scrolls so a preselected entry far down the list is visible when the screen opens.
            if (getSelected() != null) centerScrollOn(getSelected());
        }

        /**
         * Rows are 50px wider than the list's default row width.
         */
        @Override public int getRowWidth() { return super.getRowWidth() + 50; }
        @Override public void setSelected(Entry entry) {
            super.setSelected(entry);
            // The null check covers selections made before addFooter has created the button.
            if (entry != null && deleteButton != null)
                deleteButton.active = !PulseTrimsPresetManager.isBuiltin(entry.name);
        }

        class Entry extends ObjectSelectionList.Entry<Entry> {
            /**
             * index is the list position at build time; name is the key used for built-in checks,
             * display and Done.
             */
            final int index; final String name;
            Entry(int i, String n) { index = i; name = n; }
            @Override
            public void extractContent(GuiGraphicsExtractor g, int mx, int my, boolean hov, float partialTick) {
                // Centered horizontally in the list; the 4px upward shift roughly centers the text
                // line, drawn in opaque white.
                g.centeredText(minecraft.font,
                    PulseTrimsPresetManager.presetDisplayName(name).getString(),
                        PresetSelectionList.this.width / 2, getContentYMiddle() - 4, 0xFFFFFFFF);
            }
            @Override
            public boolean keyPressed(KeyEvent e) {
                // The selection key acts like Done: it selects this entry, then applies it and
                // closes.
                if (e.isSelection()) { PresetSelectionList.this.setSelected(this); onDone(); return true; }
                return super.keyPressed(e);
            }
            @Override
            public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
                // A single click only selects; a double click also runs onDone, which applies the
                // preset and leaves the screen.
                PresetSelectionList.this.setSelected(this);
                if (dbl) onDone();
                return super.mouseClicked(e, dbl);
            }
            @Override
            public Component getNarration() {
                // Narration reads the same display name that is drawn.
                return PulseTrimsPresetManager.presetDisplayName(name);
            }
        }
    }
}
