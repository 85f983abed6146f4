// Stand-in for Minecraft's ShapelessCraftingRecipeDisplay: the ingredients and result the book shows.
package net.minecraft.world.item.crafting.display;

import java.util.List;

import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;

public record ShapelessCraftingRecipeDisplay(List<Ingredient> ingredients, ItemStackTemplate result)
        implements RecipeDisplay {
}
