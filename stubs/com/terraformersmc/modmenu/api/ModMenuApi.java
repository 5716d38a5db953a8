// Stand-in for Mod Menu's entrypoint type (Mod Menu is not to be had here).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
