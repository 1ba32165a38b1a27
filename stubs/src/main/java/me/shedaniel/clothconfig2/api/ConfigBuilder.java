// Stand-in for Cloth Config's ConfigBuilder (Cloth Config is not reachable here).
package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.Map;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private Screen parent;
    private Component title = Component.literal("");
    private boolean confirmSave;
    private Runnable savingRunnable = () -> { };

    private ConfigBuilder() {
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder setDoesConfirmSave(boolean confirmSave) {
        this.confirmSave = confirmSave;
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilder();
    }

    public ConfigCategory getOrCreateCategory(Component name) {
        return categories.computeIfAbsent(name.getKey() == null ? name.getString() : name.getKey(),
                ignored -> new ConfigCategory(name));
    }

    /**
     * With no category added, this stub builds an empty screen, while Cloth Config's build throws
     * because it needs a category.
     */
    public Screen build() {
        return new ClothConfigScreen(title, parent, confirmSave, categories.values(), savingRunnable);
    }
}
