// Stand-in for Mod Menu's config screen factory (Mod Menu is not to be had here).
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    /** Mod Menu passes its own screen, to which the config screen returns. */
    S create(Screen parent);
}
