// Stand-in for Minecraft's Ingredient: the set of items a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record Ingredient(List<Item> items) implements Predicate<ItemStack> {
    public static final Codec<Ingredient> CODEC = Codec.of(Ingredient::write, Ingredient::read);

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    private static JsonElement write(Ingredient ingredient) {
        JsonArray array = new JsonArray();
        for (Item item : ingredient.items) array.add(Item.CODEC.write(item));
        return array;
    }

    private static Ingredient read(JsonElement json) {
        List<Item> items = new ArrayList<>();
        for (JsonElement entry : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            String name = entry.getAsString();
            if (name.startsWith("#")) {
                // Tags become a fixed item list when read and are written back as items; vanilla
                // keeps the tag itself, which follows later changes to the tag.
                TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(name.substring(1)));
                for (Item item : BuiltInRegistries.ITEM) if (tag.contains(BuiltInRegistries.ITEM.getKey(item))) items.add(item);
            } else {
                items.add(Item.CODEC.read(entry));
            }
        }
        return new Ingredient(List.copyOf(items));
    }

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && items.contains(stack.getItem());
    }
}
