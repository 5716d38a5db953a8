// Stand-in for Minecraft's Component (the game is not to be had here): plain or translated text with
// appended parts. Translation keys are looked up in the loaded mods' assets/<modid>/lang/en_us.json;
// %s takes the arguments in order. Colour is for the renderer, which the stand-in does not have.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import standin.Launcher;

public class Component {
    private static Map<String, String> language;

    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, false, new Object[0]); }

    public static Component translatable(String key, Object... args) { return new Component(key, true, args); }

    public static Component empty() { return literal(""); }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component withColor(int rgb) { return this; }

    public String getString() {
        StringBuilder out = new StringBuilder(translatable ? translate() : text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String translate() {
        String pattern = language().getOrDefault(text, text);
        Object[] resolved = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        try {
            return String.format(pattern, resolved);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    /**
     * Built once on first use and kept for the rest of the run, unlike Minecraft, whose language
     * table is rebuilt on each resource reload and language change.
     */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (JsonObject mod : Launcher.mods()) {
                String path = "/assets/" + mod.get("id").getAsString() + "/lang/en_us.json";
                try (InputStream in = Component.class.getResourceAsStream(path)) {
                    if (in == null) continue;
                    Launcher.read(in).entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot read " + path, e);
                }
            }
        }
        return language;
    }
}
