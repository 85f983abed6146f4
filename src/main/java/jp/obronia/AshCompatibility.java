/*
 * Collects the items that smelting recipes from other namespaces produce from a single leaf-litter
 * stack, keeping only results whose registry path contains "ash".
 */
package jp.obronia;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;

public final class AshCompatibility {

    private AshCompatibility() {
    }

    // Ash-like items that other mods' smelting recipes produce from leaf litter.
    public static Set<Item> externalAsh(ServerLevel level) {
        var input = new SingleRecipeInput(new ItemStack(Items.LEAF_LITTER));
        Set<Item> items = new HashSet<>();
        for (var recipe : level.getServer().getRecipeManager().getRecipes()) {
            if (recipe.id().identifier().getNamespace().equals(Obronia.MOD_ID)) {
                continue;
            }
            if (!(recipe.value() instanceof AbstractCookingRecipe cooking)) {
                continue;
            }
            if (cooking.getType() != RecipeType.SMELTING) {
                continue;
            }
            // The result is taken before matches is called, so the name checks run first. The
            // matches check at the end then drops any recipe whose ingredient is not leaf litter.
            ItemStack result = cooking.assemble(input);
            // This mod's own wood ash is skipped even when another namespace's recipe yields it,
            // so only external items are collected.
            if (result.is(Obronia.WOOD_ASH)) {
                continue;
            }
            if (!BuiltInRegistries.ITEM.getKey(result.getItem()).getPath().contains("ash")) {
                continue;
            }
            if (!cooking.matches(input, level)) {
                continue;
            }
            items.add(result.getItem());
        }
        return items;
    }
}
