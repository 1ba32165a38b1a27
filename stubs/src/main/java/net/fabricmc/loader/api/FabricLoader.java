// Stand-in for Fabric Loader (the loader is not reachable here): mods, versions, entrypoints and
// mixin configs come from the fabric.mod.json files on the class path. Settings (system
// properties): game.configDir is the config folder (default "config"); game.mods names further
// mods taken as installed, comma-separated (e.g. "sodium,cloth-config,iris").
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, List<String>> entrypoints = new HashMap<>();
    private final List<String> mixinConfigs = new ArrayList<>();
    private final Map<String, Object> entrypointInstances = new HashMap<>();

    private FabricLoader() {
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    read(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty("game.configDir", "config"));
    }

    public boolean isModLoaded(String id) {
        // An id named only in game.mods makes this true while getModContainer stays empty; the
        // real loader answers both from the mods it has loaded.
        return mods.containsKey(id) || Arrays.asList(System.getProperty("game.mods", "").split(",")).contains(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return mods.values();
    }

    /** One instance per class, made on first use, as the real loader does. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (String className : entrypoints.getOrDefault(key, List.of())) {
            Object entrypoint = entrypointInstances.computeIfAbsent(className, FabricLoader::instantiate);
            result.add(type.cast(entrypoint));
        }
        return result;
    }

    public List<String> getMixinConfigs() {
        return mixinConfigs;
    }

    private void read(JsonObject json) {
        String id = json.get("id").getAsString();
        mods.put(id, new ModContainer(new ModMetadata(id, new Version(json.get("version").getAsString()))));
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                // Only plain class-name strings work here; the real loader also takes objects with
                // an adapter and a value, and Class::member references.
                entry.getValue().getAsJsonArray().forEach(name ->
                        entrypoints.computeIfAbsent(entry.getKey(), ignored -> new ArrayList<>()).add(name.getAsString()));
            }
        }
        if (json.has("mixins")) {
            // Mixin entries must be strings here; the real loader also accepts objects with a
            // config and an environment.
            json.getAsJsonArray("mixins").forEach(config -> mixinConfigs.add(config.getAsString()));
        }
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not create entrypoint " + className, exception);
        }
    }

    public record ModContainer(ModMetadata getMetadata) {
    }

    public record ModMetadata(String getId, Version getVersion) {
    }

    public record Version(String getFriendlyString) {
    }
}
