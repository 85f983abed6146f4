// Stand-in for Minecraft's RecipeManager: the server's recipes kept by key, with look-up by type and input.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class RecipeManager {
    public static final ResourceKey<Registry<Recipe<?>>> RECIPE = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe"));
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public void add(RecipeHolder<?> recipe) {
        recipes.put(recipe.id(), recipe);
    }

    public RecipeHolder<?> load(Identifier id, JsonObject json) {
        Identifier type = Identifier.parse(json.get("type").getAsString());
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
        // These two fallbacks use this stub's own serializers. Minecraft's manager instead loads
        // recipes during a data pack reload and has no such load method.
        if (serializer == null && type.equals(Identifier.withDefaultNamespace("smelting"))) serializer = SmeltingRecipe.SERIALIZER;
        if (serializer == null && type.equals(Identifier.withDefaultNamespace("crafting_shapeless"))) serializer = ShapelessRecipe.SERIALIZER;
        if (serializer == null || serializer.codec() == null) throw new IllegalArgumentException("Unknown recipe type " + type + " in " + id);
        RecipeHolder<?> holder = new RecipeHolder<>(ResourceKey.create(RECIPE, id), serializer.codec().readFrom(json));
        add(holder);
        return holder;
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(recipes.values());
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
            I input, Level level) {
        for (RecipeHolder<?> holder : recipes.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }
}
