// Stand-in for Sodium's config API (Sodium is not reachable here): a page that opens another
// mod's screen.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ExternalPageBuilder implements PageBuilder {
    private Component name;
    private Consumer<Screen> screenConsumer;

    public ExternalPageBuilder setName(Component name) {
        this.name = name;
        return this;
    }

    public ExternalPageBuilder setScreenConsumer(Consumer<Screen> screenConsumer) {
        this.screenConsumer = screenConsumer;
        return this;
    }

    @Override
    public Component name() {
        return name;
    }

    /** What clicking the page does: hands Sodium's current screen to the consumer. */
    public void open(Screen current) {
        screenConsumer.accept(current);
    }
}
