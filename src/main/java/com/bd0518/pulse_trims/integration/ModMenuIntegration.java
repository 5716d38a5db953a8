/*
 * Registers the config screen with Mod Menu, whose factory hands the parent screen to the
 * PulseTrimsConfigScreen constructor.
 */
package com.bd0518.pulse_trims.integration;

import com.bd0518.pulse_trims.screens.PulseTrimsConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return PulseTrimsConfigScreen::new;
    }
}
