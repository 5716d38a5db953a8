// Stand-in for Minecraft's client (the game is not to be had here): no window and no renderer; it
// holds the screen, the clipboard and the resource pack repository, and runs client ticks.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.server.packs.repository.PackRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static Minecraft instance;

    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Font font = new Font();
    private final PackRepository resourcePackRepository = new PackRepository();

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public PackRepository getResourcePackRepository() { return resourcePackRepository; }

    public void reloadResourcePacks() {
        resourcePackRepository.reload();
        LOGGER.info("Reloaded resource packs: {}", resourcePackRepository.getAvailableIds());
    }

    /** One client tick: the end-of-tick listeners run. */
    public void tick() {
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(this);
        }
    }
}
