// Stand-in for Cloth Config's screen (Cloth Config is not reachable here): categories in order with
// their entries; saving refuses a value out of its bounds, else runs every save consumer, then the
// saving runnable.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ClothConfigScreen extends Screen {
    private final Screen parent;
    private final boolean confirmSave;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(Component title, Screen parent, boolean confirmSave, Collection<ConfigCategory> categories,
            Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.confirmSave = confirmSave;
        this.categories = List.copyOf(categories);
        this.savingRunnable = savingRunnable;
    }

    public Screen getParent() {
        return parent;
    }

    public List<ConfigCategory> getCategories() {
        return categories;
    }

    /** The entry whose label has the given translation key, in any category. */
    public Optional<AbstractConfigListEntry<?>> entryByKey(String key) {
        return categories.stream().flatMap(category -> category.getEntries().stream())
                .filter(entry -> key.equals(entry.getFieldName().getKey())).findFirst();
    }

    /** Returns false, saving nothing, when an entry's value is out of its bounds. */
    public boolean saveAll() {
        boolean valid = categories.stream().flatMap(category -> category.getEntries().stream())
                .allMatch(entry -> entry.getError() == null);
        if (!valid) {
            return false;
        }
        categories.forEach(category -> category.getEntries().forEach(AbstractConfigListEntry::save));
        savingRunnable.run();
        return true;
    }

    @Override
    public List<String> lines() {
        List<String> lines = new ArrayList<>(super.lines());
        for (ConfigCategory category : categories) {
            lines.add("[" + category.getCategoryKey().getString() + "]");
            category.getEntries().forEach(entry -> lines.add(entry.displayText()));
        }
        if (confirmSave) {
            lines.add("(saving asks for confirmation)");
        }
        return lines;
    }
}
