// Stand-in for Sodium's config API (Sodium is not reachable here).
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

public final class ModOptionsBuilder {
    private final List<PageBuilder> pages = new ArrayList<>();

    public ModOptionsBuilder addPage(PageBuilder page) {
        pages.add(page);
        return this;
    }

    public List<PageBuilder> pages() {
        return pages;
    }
}
