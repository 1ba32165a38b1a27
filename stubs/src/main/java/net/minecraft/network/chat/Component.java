// Stand-in for the game's Component (the game is not reachable here): literal or translated text.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.locale.Language;

public final class Component {
    private final String literal;
    private final String key;
    private final Object[] args;

    private Component(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public String getKey() {
        return key;
    }

    /** Translation keys without a translation come out as the raw key, as in the game. */
    public String getString() {
        if (literal != null) {
            return literal;
        }
        Object[] resolved = Arrays.stream(args)
                .map(argument -> argument instanceof Component component ? component.getString() : String.valueOf(argument))
                .toArray();
        return String.format(Locale.ROOT, Language.getOrDefault(key), resolved);
    }

    @Override
    public String toString() {
        return getString();
    }
}
