// Stand-in for Minecraft's SmeltingRecipe: the furnace's cooking recipe.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStackTemplate;

public class SmeltingRecipe extends AbstractCookingRecipe {
    /**
     * Group and category are not read here, unlike vanilla's cooking recipe codec, so recipes lose
     * them.
     */
    public static final RecipeSerializer<SmeltingRecipe> SERIALIZER = new RecipeSerializer<>(
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Ingredient.CODEC.fieldOf("ingredient").forGetter(SmeltingRecipe::input),
                    ItemStackTemplate.CODEC.fieldOf("result").forGetter(SmeltingRecipe::result),
                    Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(SmeltingRecipe::experience),
                    Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(SmeltingRecipe::cookingTime))
                    .apply(instance, (input, result, experience, time) -> new SmeltingRecipe(
                            new Recipe.CommonInfo(true), input, result, experience, time))),
            null);

    public SmeltingRecipe(Recipe.CommonInfo info, Ingredient input, ItemStackTemplate result, float experience,
            int cookingTime) {
        super(info, input, result, experience, cookingTime);
    }

    @Override
    public RecipeType<SmeltingRecipe> getType() {
        return RecipeType.SMELTING;
    }

    @Override
    public RecipeSerializer<SmeltingRecipe> getSerializer() {
        return SERIALIZER;
    }
}
