// Stand-in for Minecraft's Component: literal or translatable text; getString gives the literal text or the key.
package net.minecraft.network.chat;

import java.util.List;

public record Component(String text, boolean translatable, List<Object> args) {
    public static Component literal(String text) {
        return new Component(text, false, List.of());
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, true, List.of(args));
    }

    public static Component empty() {
        return literal("");
    }

    public String getString() { return text; }

    @Override
    public String toString() { return translatable ? "translation{" + text + ", " + args + "}" : text; }
}
