// Stand-in for the game's GuiGraphicsExtractor (the game is not reachable here): records the texts
// and fills drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphicsExtractor {
    private final List<String> texts = new ArrayList<>();
    private final List<int[]> fills = new ArrayList<>();

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fills.add(new int[] {minX, minY, maxX, maxY, color});
    }

    public void text(Font font, String text, int x, int y, int color) {
        texts.add(text);
    }

    public List<String> texts() {
        return texts;
    }

    public List<int[]> fills() {
        return fills;
    }
}
