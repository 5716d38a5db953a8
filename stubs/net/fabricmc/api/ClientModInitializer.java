// Stand-in for Fabric Loader's client entrypoint type (Fabric Loader is not to be had here).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
