// Stand-in for Minecraft's DataComponentType: a named key for a value kept on an item stack, with its codec if saved.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private static final Map<String, DataComponentType<?>> BY_NAME = new HashMap<>();
    private final String name;
    private final Codec<T> codec;

    public DataComponentType(String name, Codec<T> codec) {
        this.name = name;
        this.codec = codec;
        BY_NAME.put(name, this);
    }

    public static DataComponentType<?> byName(String name) {
        return BY_NAME.get(name);
    }

    public String name() {
        return name;
    }

    public Codec<T> codec() {
        return codec;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
