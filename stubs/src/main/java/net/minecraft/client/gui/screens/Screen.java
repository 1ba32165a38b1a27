// Stand-in for the game's Screen (the game is not reachable here).
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.network.chat.Component;

public class Screen {
    private final Component title;

    public Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** The text the screen shows, one line an element. */
    public List<String> lines() {
        return List.of(title.getString());
    }
}
