package com.bd0518.pulse_trims;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

import standin.Launcher;

/** The player's side of the stand-in game, shared by the tests; each test class runs in its own JVM. */
final class Host {
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir();
    static final Path SHADER = CONFIG.resolve("pulse-trims/pack/assets/minecraft/shaders/core/entity.fsh");
    static final Path PRESETS = PulseTrimsPresetManager.DIR;
    static final Path SETTINGS = CONFIG.resolve("pulse-trims.json");
    private static boolean started;

    /** Removes the mod's files and forgets its loaded settings: the next start is a first run. */
    static void wipe() throws Exception {
        try (Stream<Path> files = Files.walk(CONFIG)) {
            files.filter(Files::isRegularFile).forEach(Host::delete);
        }
        forget();
    }

    /** The settings are read from the file again on next use. */
    static void forget() throws Exception {
        var instance = PulseTrimsConfig.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A first run with no screen open; the mod is loaded once per JVM, before the game is built. */
    static void reset() throws Exception {
        wipe();
        if (!started) Launcher.loadMods();
        started = true;
        PulseTrimsPresetManager.loadAll();
        mc().gui.setScreen(null);
    }

    static Minecraft mc() { return Minecraft.getInstance(); }

    static Screen screen() { return mc().gui.screen(); }

    /** The widget labelled so, or "label: value". */
    static AbstractWidget widget(String label) {
        return screen().children().stream()
                .filter(w -> w.getMessage().getString().equals(label) || w.getMessage().getString().startsWith(label + ": "))
                .findFirst().orElseThrow(() -> new AssertionError("no " + label + " on " + screen().getTitle().getString()));
    }

    /** The widget of the option labelled so: "label: value". */
    static AbstractWidget option(String label) {
        return screen().children().stream().filter(w -> w.getMessage().getString().startsWith(label + ": "))
                .findFirst().orElseThrow(() -> new AssertionError("no option " + label));
    }

    /** The widget after the one labelled so: a cycle option shows only its value, under its header. */
    static AbstractWidget after(String label) {
        return screen().children().get(screen().children().indexOf(widget(label)) + 1);
    }

    static String label(String label) { return widget(label).getMessage().getString(); }

    static String tooltip(String label) {
        var tooltip = widget(label).getTooltip();
        return tooltip == null ? null : tooltip.message().getString();
    }

    static void press(String label) { widget(label).press(); }

    static void slide(String label, double position) { ((OptionInstance<?>.OptionWidget) option(label)).moveTo(position); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pick(AbstractWidget cycle, String value) { ((OptionInstance.OptionWidget) cycle).pick(value); }

    static EditBox nameField() {
        return (EditBox) screen().children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
    }

    /** The entry shown with this name in the screen's list. */
    static ObjectSelectionList.Entry<?> entry(String name) {
        var list = (ObjectSelectionList<?>) screen().children().stream().filter(ObjectSelectionList.class::isInstance).findFirst().orElseThrow();
        return list.children().stream().filter(e -> e.getNarration().getString().equals(name)).findFirst().orElse(null);
    }

    static void click(String name, boolean doubleClick) {
        var entry = entry(name);
        assertNotNull(entry, name);
        entry.mouseClicked(new MouseButtonEvent(0, 0, 0), doubleClick);
    }

    static void enter(String name) { entry(name).keyPressed(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0)); }

    static String read(Path file) throws IOException { return Files.readString(file); }

    /** The settings as saved in their file. */
    static PulseTrimsConfig saved() throws IOException {
        return PulseTrimsConfig.GSON.fromJson(read(SETTINGS), PulseTrimsConfig.class);
    }

    /** A custom style's file, as JSON. */
    static JsonObject presetFile(String name) throws IOException {
        return PulseTrimsConfig.GSON.fromJson(read(PRESETS.resolve(name + ".json")), JsonObject.class);
    }

    private static void delete(Path file) {
        try {
            Files.delete(file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
