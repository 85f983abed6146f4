// Stand-in for Minecraft's TagValueInput: typed reads from a CompoundTag (block-entity NBT held by structure templates).
package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.ValueTag;

public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    public TagValueInput(CompoundTag tag) { this.tag = tag; }

    private Optional<Number> number(String key) {
        return tag.get(key) instanceof ValueTag(Number n) ? Optional.of(n) : Optional.empty();
    }

    @Override public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }

    @Override public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }

    @Override public long getLongOr(String key, long fallback) { return number(key).map(Number::longValue).orElse(fallback); }

    @Override public float getFloatOr(String key, float fallback) { return number(key).map(Number::floatValue).orElse(fallback); }

    @Override public double getDoubleOr(String key, double fallback) { return number(key).map(Number::doubleValue).orElse(fallback); }

    @Override public boolean getBooleanOr(String key, boolean fallback) { return number(key).map(n -> n.byteValue() != 0).orElse(fallback); }

    @Override public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }

    @Override public Optional<String> getString(String key) { return tag.getString(key); }

    /**
     * The tag is turned into JSON and decoded with JsonOps, where the game decodes tags directly
     * through NbtOps, so values that are not numbers reach the codec as their String.valueOf text.
     */
    @Override public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        return value == null ? Optional.empty() : codec.parse(JsonOps.INSTANCE, json(value)).result();
    }

    @Override public Iterable<ValueInput> childrenListOrEmpty(String key) {
        List<ValueInput> children = new ArrayList<>();
        for (Tag child : tag.getListOrEmpty(key)) if (child instanceof CompoundTag compound) children.add(new TagValueInput(compound));
        return children;
    }

    private static JsonElement json(Tag value) {
        if (value instanceof CompoundTag compound) {
            JsonObject object = new JsonObject();
            for (String key : compound.keySet()) object.add(key, json(compound.get(key)));
            return object;
        }
        if (value instanceof ListTag list) {
            JsonArray array = new JsonArray();
            for (Tag element : list) array.add(json(element));
            return array;
        }
        Object plain = ((ValueTag) value).value();
        return plain instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive(String.valueOf(plain));
    }
}
