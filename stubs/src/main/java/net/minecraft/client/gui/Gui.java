// Stand-in for the game's GUI (the game is not reachable here): the HUD's hidden flag and the HUD
// layers the loaders add, drawn in order each frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;

public class Gui {
    public final Hud hud = new Hud();
    private final List<Layer> layers = new ArrayList<>();
    private GuiGraphicsExtractor lastFrame = new GuiGraphicsExtractor();

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public void render(DeltaTracker deltaTracker) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        layers.forEach(layer -> layer.render(graphics, deltaTracker));
        lastFrame = graphics;
    }

    public GuiGraphicsExtractor lastFrame() {
        return lastFrame;
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }

    public static final class Hud {
        private boolean hidden;

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }
}
