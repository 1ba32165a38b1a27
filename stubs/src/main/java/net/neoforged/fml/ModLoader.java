// Stand-in for NeoForge FML's client launch (FML is not reachable here): creates the stand-in game,
// constructs each mod's @Mod class with its mod bus and container, then posts the registration
// events on the mod buses, and hooks the game's ticks to ClientTickEvent.Post on the game bus. The
// mixins are applied by the launch agent (stubs.launch.MixinAgent).
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.ModsToml;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ModLoader {
    private ModLoader() {
    }

    public static Minecraft launchClient() {
        List<ModsToml> mods = ModsToml.findAll();
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        mods.forEach(mod -> namespaces.add(mod.modId()));
        Minecraft minecraft = new Minecraft(namespaces);
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        minecraft.addEndTickListener(client -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()));

        Map<String, ModContainer> containers = new LinkedHashMap<>();
        for (ModsToml mod : mods) {
            containers.put(mod.modId(), new ModContainer(mod.version(), BusBuilder.builder().build()));
        }
        ModList.set(containers);
        for (ModsToml mod : mods) {
            ModContainer container = containers.get(mod.modId());
            try {
                // Only an (IEventBus, ModContainer) constructor is tried here; FML also accepts
                // other parameter combinations, including none.
                modClass(mod).getConstructor(IEventBus.class, ModContainer.class).newInstance(container.getEventBus(), container);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Could not construct mod " + mod.modId(), exception);
            }
        }
        for (ModContainer container : containers.values()) {
            container.getEventBus().post(new RegisterKeyMappingsEvent());
            container.getEventBus().post(new RegisterGuiLayersEvent());
        }
        return minecraft;
    }

    /** The class annotated @Mod with the mod's id, among the classes of the toml's class-path root. */
    private static Class<?> modClass(ModsToml mod) throws ClassNotFoundException {
        for (String className : classNames(mod.root())) {
            Class<?> type = Class.forName(className);
            Mod annotation = type.getAnnotation(Mod.class);
            if (annotation != null && annotation.value().equals(mod.modId())) {
                return type;
            }
        }
        throw new ClassNotFoundException("No @Mod(\"" + mod.modId() + "\") class");
    }

    private static List<String> classNames(String root) {
        String marker = "L" + Mod.class.getName().replace('.', '/') + ";";
        List<String> names = new ArrayList<>();
        try {
            if (root.startsWith("jar:")) {
                try (JarFile jar = ((JarURLConnection) new URL(root).openConnection()).getJarFile()) {
                    for (var entry : java.util.Collections.list(jar.entries())) {
                        try (InputStream stream = jar.getInputStream(entry)) {
                            addIfMarked(names, entry.getName(), stream.readAllBytes(), marker);
                        }
                    }
                }
            } else {
                Path base = Path.of(URI.create(root));
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        addIfMarked(names, base.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file), marker);
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return names;
    }

    private static void addIfMarked(List<String> names, String path, byte[] bytes, String marker) {
        // Here the class bytes are searched as Latin-1 text for the @Mod type descriptor, rather
        // than read from FML's annotation scan data, so any class naming that type in its constant
        // pool becomes a candidate, and modClass then checks the real annotation and its id.
        if (path.endsWith(".class") && new String(bytes, StandardCharsets.ISO_8859_1).contains(marker)) {
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}
