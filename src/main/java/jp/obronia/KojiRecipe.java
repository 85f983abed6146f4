/*
 * Crafts one koji from exactly one cooked rice and one ash item, where ash is wood ash or any item
 * in the server's ash-compatibility set. Recipe-book placement and display come from a shapeless
 * rice-plus-wood-ash recipe, while the actual matching is done by hand in matches. One shared
 * instance is encoded with unit codecs, so the recipe has no data of its own to read or write.
 */
package jp.obronia;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Set;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

public final class KojiRecipe extends CustomRecipe
{
    /**
     * Builds a new throwaway recipe on every call. It is used only to supply book placement and
     * display, never for matching.
     */
    private ShapelessRecipe bookRecipe()
    {
        return new ShapelessRecipe(
                new Recipe.CommonInfo(true),
                new CraftingRecipe.CraftingBookInfo(CraftingBookCategory.MISC, "obronia:koji"),
                new ItemStackTemplate(Obronia.KOJI),
                List.of(Ingredient.of(Obronia.COOKED_RICE), Ingredient.of(Obronia.WOOD_ASH)));
    }

    @Override
    public boolean isSpecial()
    {
        // Returning false lets the recipe appear in the recipe book, using the placement and
        // display below.
        return false;
    }

    @Override
    public boolean showNotification()
    {
        return true;
    }

    @Override
    public PlacementInfo placementInfo()
    {
        return bookRecipe().placementInfo();
    }

    @Override
    public List<RecipeDisplay> display()
    {
        return bookRecipe().display();
    }

    @Override
    public String group()
    {
        return "obronia:koji";
    }

    @Override
    public boolean matches(CraftingInput input, Level level)
    {
        // Exactly two non-empty stacks are required, so any extra item fails before the loop runs.
        if (input.ingredientCount() != 2) return false;
        boolean rice = false, ash = false;
        // Off the server the extra ash set is empty, so there only wood ash counts as ash.
        Set<Item> externalAsh = level instanceof ServerLevel server ? AshCompatibility.externalAsh(server) : Set.of();
        for (ItemStack stack : input.items())
        {
            if (stack.isEmpty()) continue;
            // The rice flag blocks a second rice. For rice plus rice, the second stack is not ash,
            // so the method returns false.
            if (stack.is(Obronia.COOKED_RICE) && !rice) { rice = true; continue; }
            if (!ash && (stack.is(Obronia.WOOD_ASH) || externalAsh.contains(stack.getItem())))
            {
                ash = true;
                continue;
            }
            return false;
        }
        return rice && ash;
    }

    @Override
    public ItemStack assemble(CraftingInput input)
    {
        return new ItemStack(Obronia.KOJI);
    }

    public static final KojiRecipe INSTANCE = new KojiRecipe();
    /**
     * Unit codecs always yield the same instance.
     */
    public static final RecipeSerializer<KojiRecipe> SERIALIZER = new RecipeSerializer<>(
            MapCodec.unit(INSTANCE),
            StreamCodec.unit(INSTANCE));

    @Override
    public RecipeSerializer<KojiRecipe> getSerializer()
    {
        return SERIALIZER;
    }
}
