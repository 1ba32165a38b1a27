// Stand-in for NeoForge FML's ModList (FML is not reachable here): the mods loaded, and those the
// game.mods setting names (comma-separated) taken as installed.
package net.neoforged.fml;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static ModList instance = new ModList(Map.of());
    private final Map<String, ModContainer> mods;

    private ModList(Map<String, ModContainer> mods) {
        this.mods = new LinkedHashMap<>(mods);
    }

    public static ModList get() {
        return instance;
    }

    public static void set(Map<String, ModContainer> mods) {
        instance = new ModList(mods);
    }

    public boolean isLoaded(String id) {
        return mods.containsKey(id) || Arrays.asList(System.getProperty("game.mods", "").split(",")).contains(id);
    }

    public Optional<ModContainer> getModContainerById(String id) {
        return Optional.ofNullable(mods.get(id));
    }
}
