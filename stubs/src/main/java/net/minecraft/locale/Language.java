// Stand-in for the game's Language (the game is not reachable here): en_us translations of every
// loaded namespace, read from assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Map<String, String> translations = Map.of();

    private Language() {
    }

    public static void load(Collection<String> namespaces) {
        Map<String, String> loaded = new HashMap<>();
        try {
            for (String namespace : namespaces) {
                // Only en_us files on the class path are read; the game reads its selected
                // language over en_us from the resource packs.
                Enumeration<URL> files = Language.class.getClassLoader()
                        .getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        json.entrySet().forEach(entry -> loaded.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        translations = loaded;
    }

    public static String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
