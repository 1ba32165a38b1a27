// Stand-in for Sodium's config API (Sodium is not reachable here): an option with its name,
// tooltip, default, binding and storage handler; a change the option accepts goes through the
// binding's setter, then the storage handler.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class OptionBuilder<V, SELF extends OptionBuilder<V, SELF>> {
    private final Identifier id;
    private Component name;
    private Component tooltip;
    private V defaultValue;
    private Consumer<V> setter;
    private Supplier<V> getter;
    private StorageEventHandler storage = () -> { };

    protected OptionBuilder(Identifier id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }

    public SELF setName(Component name) {
        this.name = name;
        return self();
    }

    public SELF setTooltip(Component tooltip) {
        this.tooltip = tooltip;
        return self();
    }

    public SELF setDefaultValue(V defaultValue) {
        this.defaultValue = defaultValue;
        return self();
    }

    public SELF setBinding(Consumer<V> setter, Supplier<V> getter) {
        this.setter = setter;
        this.getter = getter;
        return self();
    }

    public SELF setStorageHandler(StorageEventHandler storage) {
        this.storage = storage;
        return self();
    }

    public Identifier id() {
        return id;
    }

    public Component name() {
        return name;
    }

    public Component tooltip() {
        return tooltip;
    }

    public V defaultValue() {
        return defaultValue;
    }

    public V value() {
        return getter.get();
    }

    /** Returns false, changing nothing, when the option does not accept the value. */
    public boolean change(V value) {
        if (!accepts(value)) {
            return false;
        }
        setter.accept(value);
        storage.afterSave();
        return true;
    }

    protected boolean accepts(V value) {
        return value != null;
    }

    /** The value as the options page shows it. */
    public Component formattedValue() {
        return Component.literal(String.valueOf(value()));
    }
}
