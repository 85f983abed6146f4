// Stand-in for the game's sixteen-colour block families (concrete, wool, carpet, ...): one block per dye colour.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class DyedBlockSet {
    static final List<String> COLORS = List.of("white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");

    private final Map<String, Block> blocks = new LinkedHashMap<>();

    DyedBlockSet(Function<String, Block> factory) {
        for (String color : COLORS) {
            blocks.put(color, factory.apply(color));
        }
    }

    public Block get(String color) {
        return blocks.get(color);
    }

    public Block white() {
        return get("white");
    }

    public Block orange() {
        return get("orange");
    }

    public Block yellow() {
        return get("yellow");
    }

    public Block green() {
        return get("green");
    }

    public Block red() {
        return get("red");
    }
}
