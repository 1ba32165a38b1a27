// Stand-in for NeoForge FML's mod discovery (FML is not reachable here): every
// META-INF/neoforge.mods.toml on the class path, with its mod id, version, mixin configs and the
// class-path root it was found in.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public record ModsToml(String modId, String version, List<String> mixinConfigs, String root) {
    private static final String PATH = "META-INF/neoforge.mods.toml";
    /**
     * Lines are matched one at a time as key = "value", unlike a TOML parser: tables, single
     * quotes and multi-line strings are not understood, each "config" key counts as a mixin
     * config, and only a file's first modId and version are kept.
     */
    private static final Pattern ENTRY = Pattern.compile("^\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"");

    public static List<ModsToml> findAll() {
        List<ModsToml> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(ModsToml.class.getClassLoader().getResources(PATH))) {
                String modId = null;
                String version = null;
                List<String> mixins = new ArrayList<>();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        Matcher matcher = ENTRY.matcher(line);
                        if (!matcher.find()) {
                            continue;
                        }
                        switch (matcher.group(1)) {
                            case "modId" -> modId = modId == null ? matcher.group(2) : modId;
                            case "version" -> version = version == null ? matcher.group(2) : version;
                            case "config" -> mixins.add(matcher.group(2));
                            default -> { }
                        }
                    }
                }
                String text = url.toString();
                found.add(new ModsToml(modId, version, mixins, text.substring(0, text.length() - PATH.length())));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return found;
    }
}
