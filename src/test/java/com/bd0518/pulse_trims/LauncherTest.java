/*
 * Starts the game once for the whole class after wiping the mod's files, then checks what loading
 * the mod leaves on disk and in the game, plus its ways in: the key, Mod Menu and the pack
 * repository. Every test shares this one loaded state, and no test resets it. The repository test
 * therefore deletes the pack's files itself to show that they are written again.
 */
package com.bd0518.pulse_trims;

import static com.bd0518.pulse_trims.Host.CONFIG;
import static com.bd0518.pulse_trims.Host.SETTINGS;
import static com.bd0518.pulse_trims.Host.SHADER;
import static com.bd0518.pulse_trims.Host.mc;
import static com.bd0518.pulse_trims.Host.press;
import static com.bd0518.pulse_trims.Host.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bd0518.pulse_trims.screens.PulseTrimsConfigScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J1-J4: the game loads the mod, opens its screen by key or from Mod Menu, and builds its pack repository. */
class LauncherTest {
    /**
     * The folder of the runtime resource pack under the config directory; the shader file sits
     * inside it.
     */
    static final Path PACK = CONFIG.resolve("pulse-trims/pack");

    @BeforeAll
    static void start() throws Exception {
        // Runs once, not before each test, because mods load only once per JVM; wiping first makes
        // that load a first run.
        Host.wipe();
        Launcher.loadMods();
    }

    @Test
    void loadingTheModWritesItsFilesStartsTheWatcherAndRegistersTheKey() throws Exception {
        // After loading: Classic Pulse is the first style, the shader holds its speed 7600, the
        // settings file exists, a thread named pulse-trims-watcher is running, and exactly one key
        // is registered.
        assertEquals("Classic Pulse", PulseTrimsPresetManager.getPresets().get(0).name);
        assertTrue(Host.read(SHADER).contains("float angle = (time + j) * 7600.0"));
        assertTrue(Files.exists(SETTINGS));
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("pulse-trims-watcher")));
        assertEquals(List.of("key.pulse-trims.config"), KeyMappingHelper.registered().stream().map(KeyMapping::getName).toList());
    }

    @Test
    void theKeyOpensTheConfigScreenOnTheNextTick() {
        // Clears the screen first so that any screen afterwards must come from the key.
        mc().gui.setScreen(null);
        // A click only queues the action; the screen appears on the next client tick, so it is
        // still null until mc().tick().
        KeyMappingHelper.registered().get(0).click();
        assertNull(screen());
        mc().tick();
        assertInstanceOf(PulseTrimsConfigScreen.class, screen());
        press("Cancel");
        assertNull(screen());
    }

    @Test
    void modMenuOpensTheConfigScreenOverItsOwn() {
        // An empty anonymous screen acts as Mod Menu's list; it is passed as the parent, so Cancel
        // and Done both go back to it.
        Screen modMenu = new Screen(Component.literal("Mods")) {};
        Launcher.openModMenuConfig(modMenu);
        assertInstanceOf(PulseTrimsConfigScreen.class, screen());
        press("Cancel");
        assertSame(modMenu, screen());
        Launcher.openModMenuConfig(modMenu);
        press("Done");
        assertSame(modMenu, screen());
    }

    @Test
    void theRepositoryOffersTheRuntimePackRequiredAtTheTop() throws Exception {
        // With the shader and pack.mcmeta gone, building a new repository writes the shader back
        // before any reload.
        Files.delete(SHADER);
        Files.deleteIfExists(PACK.resolve("pack.mcmeta"));
        PackRepository repository = new PackRepository();
        assertTrue(Files.exists(SHADER));
        repository.reload();
        Pack pack = repository.getPack("pulse-trims-runtime");
        assertTrue(pack.isRequired());
        assertEquals(Pack.Position.TOP, pack.getDefaultPosition());
        assertTrue(Files.exists(PACK.resolve("pack.png")));

        // A pack.mcmeta that already exists is not overwritten on reload, and since "{}" carries
        // no readable pack data, no runtime pack is offered.
        Files.writeString(PACK.resolve("pack.mcmeta"), "{}");
        repository.reload();
        assertNull(repository.getPack("pulse-trims-runtime"), "an existing pack.mcmeta is kept, and an unreadable one offers no pack");
    }
}
