// Stand-in host start: Fabric Loader, the Minecraft client start and Mod Menu are not to be had here,
// so this does their part. It loads the mods on the classpath, starts the stand-in client and
// reloads its resource packs, then presses the mods' key mappings and runs a client tick, or, given
// "modmenu", opens the mods' config screens from a Mod Menu screen. Last it prints the open screen.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Launcher {
    private static final Map<Class<?>, List<Class<?>>> MIXINS = new HashMap<>();
    private static final List<ModMenuApi> MOD_MENU = new ArrayList<>();
    private static List<JsonObject> mods;

    public static void main(String[] args) throws Exception {
        loadMods();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.reloadResourcePacks();
        System.out.println("Resource packs: " + minecraft.getResourcePackRepository().getAvailableIds());
        if (args.length > 0 && args[0].equals("modmenu")) {
            openModMenuConfig(new Screen(Component.literal("Mods")) {});
        } else {
            KeyMappingHelper.registered().forEach(KeyMapping::click);
            minecraft.tick();
        }
        Screen screen = minecraft.gui.screen();
        System.out.println("Screen: " + (screen == null ? "none" : screen.getTitle().getString()));
        if (screen != null) {
            for (AbstractWidget widget : screen.children()) System.out.println("  [" + widget.getMessage().getString() + "]");
        }
    }

    /** The fabric.mod.json of each mod on the classpath. */
    public static synchronized List<JsonObject> mods() {
        if (mods == null) {
            mods = new ArrayList<>();
            try {
                for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
                    mods.add(read(url.openStream()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return mods;
    }

    /** Registers every mod's mixins, then calls the client entrypoints and keeps the Mod Menu ones. */
    public static void loadMods() throws Exception {
        for (JsonObject mod : mods()) {
            for (JsonElement configName : array(mod, "mixins")) {
                JsonObject config = read(Launcher.class.getClassLoader().getResourceAsStream(configName.getAsString()));
                for (String side : List.of("mixins", "client")) {
                    for (JsonElement name : array(config, side)) {
                        Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + name.getAsString());
                        MIXINS.computeIfAbsent(targetOf(mixin), target -> new ArrayList<>()).add(mixin);
                    }
                }
            }
        }
        for (JsonObject mod : mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            for (JsonElement name : array(entrypoints, "client")) ((ClientModInitializer) create(name)).onInitializeClient();
            for (JsonElement name : array(entrypoints, "modmenu")) MOD_MENU.add((ModMenuApi) create(name));
        }
    }

    /** Mod Menu's config button: each mod's config screen opens over the given Mod Menu screen. */
    public static void openModMenuConfig(Screen modMenuScreen) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(modMenuScreen);
        for (ModMenuApi api : MOD_MENU) minecraft.gui.setScreen(api.getModConfigScreenFactory().create(modMenuScreen));
    }

    /**
     * Runs, as at the end of the target's constructor, the mixins' @Inject(method = "<init>",
     * at = @At("RETURN")) handlers; their @Shadow fields hold the target's fields while they run.
     */
    public static void applyMixins(Object target) {
        for (Class<?> mixin : MIXINS.getOrDefault(target.getClass(), List.of())) {
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null || !Arrays.asList(inject.method()).contains("<init>")
                        || Arrays.stream(inject.at()).noneMatch(at -> at.value().equals("RETURN"))) continue;
                try {
                    Object self = mixin.getDeclaredConstructor().newInstance();
                    copyShadows(mixin, target, self);
                    handler.setAccessible(true);
                    handler.invoke(self, new CallbackInfo(handler.getName(), false));
                    copyShadows(mixin, self, target);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Mixin " + mixin.getName() + " failed", e);
                }
            }
        }
    }

    private static void copyShadows(Class<?> mixin, Object from, Object to) throws ReflectiveOperationException {
        for (Field shadow : mixin.getDeclaredFields()) {
            if (!shadow.isAnnotationPresent(Shadow.class)) continue;
            Field source = from.getClass().getDeclaredField(shadow.getName());
            Field destination = to.getClass().getDeclaredField(shadow.getName());
            source.setAccessible(true);
            destination.setAccessible(true);
            destination.set(to, source.get(from));
        }
    }

    /** The class named by the mixin's @Mixin, which is kept only in the class file. */
    @SuppressWarnings("unchecked")
    private static Class<?> targetOf(Class<?> mixin) throws IOException, ClassNotFoundException {
        ClassNode node = new ClassNode();
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        for (AnnotationNode annotation : Objects.requireNonNullElse(node.invisibleAnnotations, List.<AnnotationNode>of())) {
            if (annotation.desc.equals(Type.getDescriptor(Mixin.class))) {
                List<Type> targets = (List<Type>) annotation.values.get(annotation.values.indexOf("value") + 1);
                return Class.forName(targets.get(0).getClassName());
            }
        }
        throw new IllegalStateException(mixin.getName() + " names no @Mixin target");
    }

    private static Object create(JsonElement className) throws ReflectiveOperationException {
        return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
    }

    private static JsonArray array(JsonObject object, String key) {
        return object != null && object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    /** A JSON object read from a UTF-8 stream, which is closed after. */
    public static JsonObject read(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
