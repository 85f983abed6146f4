// Stand-in for Minecraft's AbstractCookingRecipe: a furnace-type recipe with experience and cooking time.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStackTemplate;

public abstract class AbstractCookingRecipe extends SingleItemRecipe {
    private final float experience;
    private final int cookingTime;

    public AbstractCookingRecipe(Recipe.CommonInfo info, Ingredient input, ItemStackTemplate result,
            float experience, int cookingTime) {
        super(info, input, result);
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    @Override
    public abstract RecipeType<? extends AbstractCookingRecipe> getType();
}
