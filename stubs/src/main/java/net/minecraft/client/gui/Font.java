// Stand-in for the game's Font (the game is not reachable here): six pixels a character.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        return text.length() * 6;
    }
}
