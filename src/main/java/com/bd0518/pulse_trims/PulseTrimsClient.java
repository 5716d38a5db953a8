/*
 * Client startup hook: it logs a message, asks the preset manager to load all presets and start
 * watching, calls ShaderGenerator.writeToConfig, registers one key binding, and adds an
 * end-of-tick listener that opens the config screen when that key was pressed.
 */
package com.bd0518.pulse_trims;

import com.bd0518.pulse_trims.screens.PulseTrimsConfigScreen;
import com.bd0518.pulse_trims.shader.ShaderGenerator;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PulseTrimsClient implements ClientModInitializer {

    public static final String MOD_ID = "pulse-trims";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static final KeyMapping.Category PULSE_TRIMS_CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(MOD_ID, "keys")
    );

    /**
     * Bound to GLFW_KEY_UNKNOWN, so the key starts unbound and does nothing until the player
     * assigns one in the controls menu.
     */
    public static final KeyMapping OPEN_CONFIG_KEY = new KeyMapping(
            "key.pulse-trims.config",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_UNKNOWN,
            PULSE_TRIMS_CATEGORY
    );

    @Override
    public void onInitializeClient() {
        LOGGER.info("Pulse Trims loaded!");

        PulseTrimsPresetManager.loadAll();
        PulseTrimsPresetManager.startWatching();

        ShaderGenerator.writeToConfig();

        KeyMappingHelper.registerKeyMapping(OPEN_CONFIG_KEY);

        ClientTickEvents.END_CLIENT_TICK.register((client) -> {
            // Draining consumeClick in a loop consumes every press queued within one tick, and
            // each press opens a new screen with a null parent.
            while (OPEN_CONFIG_KEY.consumeClick()) {
                client.gui.setScreen(new PulseTrimsConfigScreen(null));
            }
        });
    }
}
