// Stand-in for NeoForge FML's ModContainer (FML is not reachable here): the mod's version,
// mod bus and extension points.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    private final ModInfo modInfo;
    private final IEventBus eventBus;
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public ModContainer(String version, IEventBus eventBus) {
        // The version stays plain text here, with no parsing or ordering, whereas FML parses it as
        // a Maven artifact version.
        this.modInfo = new ModInfo(new Version(version));
        this.eventBus = eventBus;
    }

    public ModInfo getModInfo() {
        return modInfo;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }

    public record ModInfo(Version getVersion) {
    }

    public record Version(String text) {
        @Override
        public String toString() {
            return text;
        }
    }
}
