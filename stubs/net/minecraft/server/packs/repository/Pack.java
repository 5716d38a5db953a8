// Stand-in for Minecraft's Pack (the game is not to be had here): a resource pack whose folder holds a
// readable pack.mcmeta with a "pack" object and its description.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pack {
    private static final Logger LOGGER = LoggerFactory.getLogger("Pack");

    private final PackLocationInfo location;
    private final PackSelectionConfig selectionConfig;

    private Pack(PackLocationInfo location, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.selectionConfig = selectionConfig;
    }

    /** The pack, or null when its pack.mcmeta is missing or has no pack description. */
    public static Pack readMetaAndCreate(PackLocationInfo location, PathPackResources.PathResourcesSupplier resources,
                                         PackType type, PackSelectionConfig selectionConfig) {
        try {
            JsonObject meta = JsonParser.parseString(Files.readString(resources.content().resolve("pack.mcmeta"))).getAsJsonObject();
            meta.getAsJsonObject("pack").get("description").getAsString();
            return new Pack(location, selectionConfig);
        } catch (Exception e) {
            LOGGER.warn("Missing metadata in pack {}", location.id(), e);
            return null;
        }
    }

    public String getId() { return location.id(); }

    public boolean isRequired() { return selectionConfig.required(); }

    public Position getDefaultPosition() { return selectionConfig.defaultPosition(); }

    public enum Position { TOP, BOTTOM }
}
