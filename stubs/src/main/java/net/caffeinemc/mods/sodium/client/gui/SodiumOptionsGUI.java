// Stand-in for Sodium's video settings screen (Sodium is not reachable here): on opening it calls
// registerConfigLate of every "sodium:config_api_user" entrypoint and shows the pages registered.
package net.caffeinemc.mods.sodium.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.PageBuilder;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SodiumOptionsGUI extends Screen {
    private final List<PageBuilder> pages = new ArrayList<>();

    public SodiumOptionsGUI() {
        super(Component.literal("Video Settings"));
        ConfigBuilder builder = new ConfigBuilder();
        for (ConfigEntryPoint entrypoint : FabricLoader.getInstance().getEntrypoints("sodium:config_api_user", ConfigEntryPoint.class)) {
            entrypoint.registerConfigEarly(builder);
            entrypoint.registerConfigLate(builder);
        }
        builder.modOptions().stream().map(ModOptionsBuilder::pages).forEach(pages::addAll);
    }

    public List<PageBuilder> pages() {
        return pages;
    }

    @Override
    public List<String> lines() {
        List<String> lines = new ArrayList<>(super.lines());
        for (PageBuilder page : pages) {
            lines.add("[" + page.name().getString() + "]");
            if (page instanceof OptionPageBuilder options) {
                options.groups().forEach(group -> {
                    lines.add("  " + group.name().getString());
                    group.options().forEach(option -> lines.add("    " + option.name().getString() + ": "
                            + option.formattedValue().getString() + " (" + option.tooltip().getString() + ")"));
                });
            }
        }
        return lines;
    }
}
