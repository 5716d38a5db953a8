/*
 * Keeps the list of pulse presets shown to the player, built from fixed builtin definitions plus
 * one JSON file per custom preset in the config presets folder. Builtins can carry overrides, all
 * stored together in builtin-custom.json, which loadAll shows in place of the defaults. Each
 * custom file holds a "current" block and a "factory" block that loadFactory uses for reset.
 * loadAll rebuilds the shared in-memory list from disk, while createPreset and deletePreset change
 * both files and list and updatePreset only writes files. A daemon watcher thread merely raises a
 * dirty flag when a .json file changes, which drainDirty reports once.
 */
package com.bd0518.pulse_trims;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;

public class PulseTrimsPresetManager {

    /**
     * One file per custom preset, named by safeName(name) + ".json"; created by the static block
     * below.
     */
    public static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("pulse-trims/presets");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Order is kept by addPreset: builtins first in builtins() order, then custom presets sorted
     * ignoring case. The copy-on-write list lets readers iterate a snapshot while loadAll clears
     * and refills it.
     */
    private static final List<PulseTrimsConfig.Preset> presets = new CopyOnWriteArrayList<>();
    /**
     * Written by the watcher thread and read by drainDirty on another thread, hence atomic.
     */
    private static final AtomicBoolean dirty = new AtomicBoolean();

    static {
        // A failure is ignored here; each later read or write in DIR then fails and logs on its
        // own.
        try { Files.createDirectories(DIR); } catch (IOException ignored) {}
        dirty.set(false);
    }

    /* ====================================================================
     * Public API
     * ==================================================================== */

    private static Map<String, JsonObject> loadBuiltinCustom() {
        // Returns overrides keyed by builtin name; a missing file, a null parse result or any
        // exception gives an empty map, so loadAll falls back to plain defaults.
        try {
            if (!Files.exists(BUILTIN_CUSTOM_PATH)) return Map.of();
            JsonObject root = GSON.fromJson(Files.readString(BUILTIN_CUSTOM_PATH), JsonObject.class);
            if (root == null) return Map.of();
            Map<String, JsonObject> map = new LinkedHashMap<>();
            // getAsJsonObject throws for a non-object value, which lands in the catch and drops
            // every override, not just that entry.
            for (var e : root.entrySet()) map.put(e.getKey(), e.getValue().getAsJsonObject());
            return map;
        } catch (Exception e) { return Map.of(); }
    }

    /**
     * Reads, changes and rewrites the whole override file; adding under an existing name replaces
     * that override. The in-memory list is untouched until the next loadAll.
     */
    public static void saveBuiltinCustom(String name, PulseTrimsConfig.Preset p) {
        try {
            JsonObject root;
            if (Files.exists(BUILTIN_CUSTOM_PATH)) {
                root = GSON.fromJson(Files.readString(BUILTIN_CUSTOM_PATH), JsonObject.class);
                if (root == null) root = new JsonObject();
            } else {
                root = new JsonObject();
            }
            root.add(name, toJson(p));
            Files.createDirectories(BUILTIN_CUSTOM_PATH.getParent());
            Files.writeString(BUILTIN_CUSTOM_PATH, GSON.toJson(root));
        } catch (Exception e) {
            PulseTrimsConfig.LOGGER.error("Failed to save builtin custom: {}", name, e);
        }
    }

    /**
     * Once the entry is gone, the next loadAll shows the builtin's defaults again; a missing file
     * or name is a no-op.
     */
    public static void deleteBuiltinCustom(String name) {
        try {
            if (!Files.exists(BUILTIN_CUSTOM_PATH)) return;
            JsonObject root = GSON.fromJson(Files.readString(BUILTIN_CUSTOM_PATH), JsonObject.class);
            if (root == null) return;
            root.remove(name);
            Files.writeString(BUILTIN_CUSTOM_PATH, GSON.toJson(root));
        } catch (Exception e) {
            PulseTrimsConfig.LOGGER.error("Failed to delete builtin custom: {}", name, e);
        }
    }

    public static void loadAll() {
        // Cleared first, so readers can see an empty or partial list until this method finishes.
        presets.clear();
        Map<String, JsonObject> builtinCustom = loadBuiltinCustom();

        // Builtins rendered live — custom overrides shown in place of default values
        for (PulseTrimsConfig.Preset p : builtins()) {
            JsonObject overrides = builtinCustom.get(p.name);
            if (overrides != null) {
                PulseTrimsConfig.Preset merged = fromJson(overrides);
                // The stored override is a full preset, so its name is forced back to the
                // builtin's to keep it matched.
                merged.name = p.name;
                addPreset(merged);
            } else {
                addPreset(p);
            }
        }
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(DIR, "*.json")) {
            for (Path f : ds) {
                try {
                    String raw = Files.readString(f);
                    JsonObject json = GSON.fromJson(raw, JsonObject.class);
                    // A file without "current" is skipped silently; a null parse result throws in
                    // has() and is logged as broken below.
                    if (!json.has("current")) continue;

                    JsonObject cur = json.getAsJsonObject("current");
                    PulseTrimsConfig.Preset p = fromJson(cur);

                    // skip builtins (handled by overrides above)
                    String displayName = p.name;
                    // This set check is case-sensitive, so only exact builtin names are skipped
                    // here.
                    if (builtinNames().contains(displayName)) {
                        PulseTrimsConfig.LOGGER.warn("Skipping {} — name conflicts with builtin preset", f);
                        continue;
                    }

                    // name conflict with existing loaded preset → fallback to filename
                    boolean hasConflict = nameExistsInMemory(displayName) && !displayName.equals(fname(f));
                    if (hasConflict) {
                        // The in-memory check ignores case, so a custom preset named like
                        // "breathing" is caught here and renamed to its file name, unless it
                        // already bears that name.
                        displayName = fname(f);
                        p.name = displayName;
                        cur.addProperty("name", displayName);
                        if (json.has("factory")) {
                            json.getAsJsonObject("factory").addProperty("name", displayName);
                        }
                        // Written back so the file matches the name shown in the list.
                        Files.writeString(f, GSON.toJson(json));
                    }

                    // filename sync
                    String fileBase = fname(f);
                    // The file name always wins: "Glow.json" holding name "Shine" becomes "Glow"
                    // in memory and on disk. A preset saved as "a/b" lands in "a_b.json" and so
                    // reloads as "a_b".
                    if (!p.name.equals(fileBase)) {
                        p.name = fileBase;
                        cur.addProperty("name", fileBase);
                        if (json.has("factory")) {
                            json.getAsJsonObject("factory").addProperty("name", fileBase);
                        }
                        Files.writeString(f, GSON.toJson(json));
                    }

                    // migrate: create factory copy
                    if (!json.has("factory")) {
                        // Round-tripping through a string gives a separate copy, so later edits to
                        // "current" leave "factory" unchanged.
                        json.add("factory", GSON.fromJson(GSON.toJson(cur), JsonObject.class));
                        Files.writeString(f, GSON.toJson(json));
                    }

                    // Reached only after any renames and migration, so a file may be rewritten up
                    // to three times in one load.
                    addPreset(p);
                } catch (Exception e) {
                    PulseTrimsConfig.LOGGER.warn("Skipping broken preset: {}", f, e);
                }
            }
        } catch (IOException e) {
            PulseTrimsConfig.LOGGER.error("Failed to list presets", e);
        }

        // Ensure activePreset matches a loaded preset (fallback to first builtin)
        PulseTrimsConfig cfg = PulseTrimsConfig.getInstance();
        // The match is exact; if the active name is gone, the first builtin ("Classic Pulse") is
        // applied and the config saved.
        if (presets.stream().noneMatch(p -> p.name.equals(cfg.activePreset))) {
            PulseTrimsConfig.Preset first = builtins().get(0);
            cfg.applyPreset(first);
            cfg.activePreset = first.name;
            PulseTrimsConfig.save();
        }
    }

    /**
     * Both blocks start equal, so loadFactory later returns this creation state. No name check is
     * made: a same-named file is overwritten and the list gets a second entry.
     */
    public static void createPreset(PulseTrimsConfig.Preset p) {
        JsonObject json = new JsonObject();
        json.add("current", toJson(p));
        json.add("factory", toJson(p));
        writeFile(p.name, json);
        addPreset(p);
    }

    /**
     * Only files change here; the in-memory list keeps whatever the caller did to it.
     */
    public static void updatePreset(PulseTrimsConfig.Preset p, String oldName) {
        JsonObject json = new JsonObject();
        json.add("current", toJson(p));

        // preserve factory defaults when renaming
        if (!p.name.equals(oldName)) {
            Path old = DIR.resolve(safeName(oldName) + ".json");
            try {
                if (Files.exists(old)) {
                    String raw = Files.readString(old);
                    JsonObject oj = GSON.fromJson(raw, JsonObject.class);
                    if (oj.has("factory")) json.add("factory", oj.get("factory"));
                }
            } catch (Exception ignored) {}
            if (!json.has("factory")) json.add("factory", toJson(p));
            // The old file is rewritten with the new "current" and its old factory, then moved, so
            // the factory follows the rename.
            writeFile(oldName, json);
            try {
                // If the move fails, as when a file with the new name already exists, the old file
                // stays and the steps below write the new name's file keeping that file's own
                // factory.
                Files.move(DIR.resolve(safeName(oldName) + ".json"), DIR.resolve(safeName(p.name) + ".json"));
            } catch (Exception ignored) {}
        }

        // write current, keeping the factory already saved in the file
        Path f = DIR.resolve(safeName(p.name) + ".json");
        try {
            if (Files.exists(f)) {
                JsonObject oj = GSON.fromJson(Files.readString(f), JsonObject.class);
                if (oj.has("factory")) json.add("factory", oj.get("factory"));
            }
        } catch (Exception ignored) {}
        // On a plain update this keeps the existing factory; only a file without one gets the
        // current values as its factory.
        if (!json.has("factory")) json.add("factory", toJson(p));
        writeFile(p.name, json);
    }

    /**
     * Matches names exactly; builtins have no file here, so for them only the list entry goes.
     */
    public static void deletePreset(String name) {
        presets.removeIf(p -> p.name.equals(name));
        try { Files.deleteIfExists(DIR.resolve(safeName(name) + ".json")); } catch (IOException ignored) {}
    }

    /**
     * Builtins get a fresh clone that callers may change freely. For custom presets, a missing
     * file, missing factory or any error returns the passed preset itself, not a copy.
     */
    public static PulseTrimsConfig.Preset loadFactory(PulseTrimsConfig.Preset p) {
        // builtin: return built-in default
        if (isBuiltin(p.name)) {
            for (PulseTrimsConfig.Preset bp : builtins()) {
                if (bp.name.equals(p.name)) return clone(bp);
            }
        }
        // custom: read saved factory
        Path f = DIR.resolve(safeName(p.name) + ".json");
        try {
            if (!Files.exists(f)) return p;
            JsonObject json = GSON.fromJson(Files.readString(f), JsonObject.class);
            if (!json.has("factory")) return p;
            return fromJson(json.getAsJsonObject("factory"));
        } catch (Exception e) {
            return p;
        }
    }

    public static boolean drainDirty() {
        // Returns true at most once per batch of changes, since the read also clears the flag.
        return dirty.getAndSet(false);
    }

    /* ====================================================================
     * Watcher
     * ==================================================================== */

    public static void startWatching() {
        // Every call starts another thread. Only DIR is watched, so edits to builtin-custom.json
        // in its parent folder never set the flag.
        Thread t = new Thread(() -> {
            try (WatchService ws = FileSystems.getDefault().newWatchService()) {
                DIR.register(ws, StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_MODIFY,
                        StandardWatchEventKinds.ENTRY_DELETE);
                for (; ; ) {
                    WatchKey key = ws.take();
                    boolean changed = false;
                    for (WatchEvent<?> e : key.pollEvents()) {
                        if (e.context() instanceof Path path) {
                            // Any created, changed or deleted .json name sets the flag, including
                            // files this class writes itself, such as loadAll's rewrites.
                            if (path.toString().endsWith(".json")) changed = true;
                        }
                    }
                    // The key must be reset to keep receiving events for DIR.
                    key.reset();
                    if (changed) dirty.set(true);
                }
            } catch (Exception ex) {
                // Any failure ends the thread, and the flag is then never set again.
                PulseTrimsConfig.LOGGER.error("WatchService failed", ex);
            }
        }, "pulse-trims-watcher");
        // Daemon, so the endless loop does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /* ====================================================================
     * Builtins
     * ==================================================================== */

    static List<PulseTrimsConfig.Preset> builtins() {
        // A new list on each call; its order is the builtin display order and its first entry is
        // loadAll's fallback.
        return List.of(
                // Balanced pulse
                PulseTrimsConfig.Preset.builder("Classic Pulse")
                        .speed(7600f).curve(2.2f).boost(1.4f).ripple(0f)
                        .tintR(1f).tintG(1f).tintB(1f).saturation(1f)
                        .rippleMode("none")
                        .build(),

                // Slow, gentle breathing
                PulseTrimsConfig.Preset.builder("Breathing")
                        .speed(3000f).curve(1.3f).boost(1.5f).ripple(0f)
                        .tintR(1f).tintG(1f).tintB(1f).saturation(1f)
                        .asymmetry("slow-rise")
                        .rippleMode("none")
                        .noise(0.08f).cycleLength(4f).rampIn(0.15f).rampOut(0.15f).darkFloor(0.08f)
                        .noiseSpeed(13.7f)
                        .build(),

                // Fast pulse with a quick rise
                PulseTrimsConfig.Preset.builder("Heartbeat")
                        .speed(8000f).curve(3.0f).boost(2.2f).ripple(0f)
                        .tintR(1f).tintG(1f).tintB(1f).saturation(1f)
                        .asymmetry("fast-rise")
                        .rippleMode("none")
                        .build(),

               // Aggressive neon — vertical ripple with chroma shift
                PulseTrimsConfig.Preset.builder("Cyberpunk")
                        .speed(12000f).curve(2.5f).boost(2.5f)
                        .tintR(1f).tintG(0.25f).tintB(1f).saturation(1f)
                        .asymmetry("fast-rise")
                        .rippleMode("vertical").ripple(10f)
                        .noise(0.12f).darkFloor(0.04f)
                        .chromaShift(0.08f).noiseSpeed(13.7f).chromaRatioG(0.33f).chromaRatioB(0.67f)
                        .build(),

                // Ambient — pulse depends on environment light
                PulseTrimsConfig.Preset.builder("Dark-Only Pulse")
                        .speed(6000f).curve(2.2f).boost(1.6f).ripple(0f)
                        .tintR(0.9f).tintG(0.95f).tintB(1f).saturation(1f)
                        .asymmetry("slow-rise")
                        .envLight(0.6f).noise(0.05f).darkFloor(0.03f).noiseSpeed(13.7f)
                        .rippleMode("none")
                        .build()
        );
    }

    static Set<String> builtinNames() {
        // Must match the names in builtins(); callers compare against it case-sensitively.
        return Set.of("Classic Pulse", "Breathing", "Cyberpunk", "Dark-Only Pulse", "Heartbeat");
    }

    public static boolean isBuiltin(String n) {
        return builtinNames().contains(n);
    }

    /**
     * Preset name for display — built-in presets use translation keys, custom presets use literal text.
     */
    public static Component presetDisplayName(String name) {
        if (isBuiltin(name)) {
            // "Dark-Only Pulse" becomes the key "pulse-trims.preset.dark_only_pulse".
            String key = "pulse-trims.preset." + name.toLowerCase().replace(' ', '_').replace('-', '_');
            return Component.translatable(key);
        }
        return Component.literal(name);
    }

    /* ====================================================================
     * Internal
     * ==================================================================== */

    static String safeName(String n) {
        // Replaces characters Windows forbids in file names: "A/B: C" gives "A_B_ C". Distinct
        // names can thus share a file.
        return n.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static String fname(Path p) {
        String s = p.getFileName().toString();
        // "Glow.json" gives "Glow"; a name without the extension is returned as is.
        return s.endsWith(".json") ? s.substring(0, s.length() - 5) : s;
    }

    static void addPreset(PulseTrimsConfig.Preset p) {
        // builtin: append to end (presets list is already in builtins() order)
        if (isBuiltin(p.name)) { presets.add(p); return; }
        // custom: alphabetical insertion among custom entries
        for (int i = 0; i < presets.size(); i++) {
            // Builtin entries are skipped, then the first custom name that sorts at or after the
            // new one takes its place. With customs "alpha" and "Delta", adding "beta" goes before
            // "Delta"; equal names go before the existing entry.
            if (!isBuiltin(presets.get(i).name) && p.name.compareToIgnoreCase(presets.get(i).name) <= 0) {
                presets.add(i, p);
                return;
            }
        }
        presets.add(p);
    }

    static JsonObject toJson(PulseTrimsConfig.Preset p) {
        // Serializes through Gson, so the stored keys are the serialized field names of Preset.
        return (JsonObject) GSON.toJsonTree(p);
    }

    static PulseTrimsConfig.Preset fromJson(JsonObject j) {
        return GSON.fromJson(j, PulseTrimsConfig.Preset.class);
    }

    public static PulseTrimsConfig.Preset clone(PulseTrimsConfig.Preset p) {
        // Copies through the builder, so the result is a distinct object.
        return p.toBuilder().build();
    }

    static void writeFile(String name, JsonObject json) {
        try {
            Files.writeString(DIR.resolve(safeName(name) + ".json"), GSON.toJson(json));
        } catch (IOException e) {
            PulseTrimsConfig.LOGGER.error("Failed to write preset: {}", name, e);
        }
    }

    // ===== Accessors =====

    public static List<PulseTrimsConfig.Preset> getPresets() {
        // The live list is returned; changes made by callers change the manager's list.
        return presets;
    }

    /**
     * Check if a name conflicts: custom preset with same name exists, OR matches builtin name.
     */
    public static boolean isNameDuplicate(String name) {
        // Loaded names match ignoring case, builtin names exactly; builtins are in the list after
        // loadAll, so case variants are still caught.
        return presets.stream().anyMatch(p -> p.name.equalsIgnoreCase(name))
                || builtinNames().contains(name);
    }

    private static boolean nameExistsInMemory(String name) {
        return presets.stream().anyMatch(p -> p.name.equalsIgnoreCase(name));
    }

    /**
     * Declared last, but read only inside methods, so it is set before any of them can run.
     */
    private static final Path BUILTIN_CUSTOM_PATH =
            FabricLoader.getInstance().getConfigDir().resolve("pulse-trims/builtin-custom.json");

}
