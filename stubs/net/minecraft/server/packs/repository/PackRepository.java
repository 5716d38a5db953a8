// Stand-in for Minecraft's PackRepository (the game is not to be had here): collects the packs its
// sources offer. The stand-in loader applies the mods' mixins at the end of its constructor.
package net.minecraft.server.packs.repository;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import standin.Launcher;

public class PackRepository {
    private final Set<RepositorySource> sources;
    private Map<String, Pack> available = Map.of();

    public PackRepository(RepositorySource... sources) {
        this.sources = Set.of(sources);
        Launcher.applyMixins(this);
    }

    public void reload() {
        Map<String, Pack> found = new TreeMap<>();
        for (RepositorySource source : sources) source.loadPacks(pack -> found.put(pack.getId(), pack));
        available = found;
    }

    public Set<String> getAvailableIds() { return available.keySet(); }

    public Pack getPack(String id) { return available.get(id); }
}
