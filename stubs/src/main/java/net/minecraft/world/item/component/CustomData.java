// Stand-in for Minecraft's CustomData: a free-form NBT compound kept on an item stack.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.ValueTag;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    /**
     * The compound is encoded as JSON, with each value as a type letter, a colon and its text, so
     * an int 5 becomes "i:5"; vanilla stores the compound through its NBT codec instead.
     */
    public static final Codec<CustomData> CODEC = Codec.of(data -> write(data.tag), json -> new CustomData((CompoundTag) read(json)));
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag data = stack.getOrDefault(type, EMPTY).copyTag();
        updater.accept(data);
        stack.set(type, new CustomData(data));
    }

    private static JsonElement write(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            JsonObject object = new JsonObject();
            for (String key : compound.keySet()) object.add(key, write(compound.get(key)));
            return object;
        }
        if (tag instanceof ListTag list) {
            JsonArray array = new JsonArray();
            for (Tag element : list) array.add(write(element));
            return array;
        }
        Object value = ((ValueTag) tag).value();
        String type = switch (value) {
            case Byte b -> "b";
            case Short s -> "h";
            case Integer i -> "i";
            case Long l -> "l";
            case Float f -> "f";
            case Double d -> "d";
            case String text -> "s";
            default -> throw new IllegalArgumentException("Cannot save NBT value " + value);
        };
        return new JsonPrimitive(type + ":" + value);
    }

    private static Tag read(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag compound = new CompoundTag();
            for (var entry : json.getAsJsonObject().entrySet()) compound.put(entry.getKey(), read(entry.getValue()));
            return compound;
        }
        if (json.isJsonArray()) {
            ListTag list = new ListTag();
            for (JsonElement element : json.getAsJsonArray()) list.add(read(element));
            return list;
        }
        String text = json.getAsString();
        String value = text.substring(2);
        return new ValueTag(switch (text.charAt(0)) {
            case 'b' -> Byte.parseByte(value);
            case 'h' -> Short.parseShort(value);
            case 'i' -> Integer.parseInt(value);
            case 'l' -> Long.parseLong(value);
            case 'f' -> Float.parseFloat(value);
            case 'd' -> Double.parseDouble(value);
            default -> value;
        });
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomData data && data.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
