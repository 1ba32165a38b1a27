// Stand-in for the game's Registry (the game is not reachable here).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byKey = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();

    public <V extends T> V register(Identifier key, V value) {
        // Only duplicate keys are refused; the game also refuses registration once registries
        // freeze.
        if (byKey.putIfAbsent(key, value) != null) {
            throw new IllegalStateException("Duplicate registration " + key);
        }
        keys.put(value, key);
        return value;
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    public T getValue(Identifier key) {
        return byKey.get(key);
    }
}
