/*
 * Loads a test world and finds the mod's leaf litter smelting recipe. It then feeds extra smelting
 * recipes into the live recipe manager and checks whether that recipe still matches one leaf
 * litter.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Another mod's leaf litter -> ash smelting takes precedence over the mod's wood ash (AshRecipeMixin).
class AshRecipeTest {
	@TempDir
	Path world;

	/**
	 * One leaf litter, the input that every match and assemble call here uses.
	 */
	private static final SingleRecipeInput LITTER = new SingleRecipeInput(new ItemStack(Items.LEAF_LITTER));

	// The mod's own leaf litter -> wood ash smelting, as loaded from its data.
	private static SingleItemRecipe woodAsh(RecipeManager recipes) {
		// Returns the first recipe in the mod's namespace that is a smelting SingleItemRecipe
		// turning leaf litter into WOOD_ASH. If there is none, the test fails.
		for (RecipeHolder<?> holder : recipes.getRecipes())
			if (holder.id().identifier().getNamespace().equals(Obronia.MOD_ID) && holder.value() instanceof SingleItemRecipe recipe
					&& recipe.getType() == RecipeType.SMELTING && recipe.assemble(LITTER).is(Obronia.WOOD_ASH)) return recipe;
		throw new AssertionError("no wood ash smelting recipe in data/obronia/recipe");
	}

	@Test
	void otherModsAshReplacesWoodAsh() {
		ServerLevel level = new TestWorld(world).server.overworld();
		RecipeManager recipes = level.getServer().getRecipeManager();
		SingleItemRecipe mine = woodAsh(recipes);
		// This baseline match shows that a later false comes from the loaded recipes and not from
		// the recipe itself.
		assertTrue(mine.matches(LITTER, level));
		// A coal result from another namespace is not ash, so the wood ash recipe must keep
		// matching.
		recipes.load(Identifier.fromNamespaceAndPath("coalmod", "litter_coal"), JsonParser.parseString(
				"{\"type\":\"minecraft:smelting\",\"ingredient\":\"minecraft:leaf_litter\",\"result\":{\"id\":\"minecraft:coal\"}}")
				.getAsJsonObject());
		assertTrue(mine.matches(LITTER, level), "a result that is no ash leaves wood ash in place");
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("ashmod", "leaf_ash"));
		// The item may already exist from an earlier run in the same process, and this check keeps
		// the key from being registered twice. The recipe below names the item as its result, so
		// it is registered first.
		if (!BuiltInRegistries.ITEM.containsKey(key.identifier()))
			Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
		recipes.load(Identifier.fromNamespaceAndPath("ashmod", "leaf_ash"), JsonParser.parseString(
				"{\"type\":\"minecraft:smelting\",\"ingredient\":\"minecraft:leaf_litter\",\"result\":{\"id\":\"ashmod:leaf_ash\"}}")
				.getAsJsonObject());
		// Once an ash result from another namespace is loaded, the mod's recipe no longer matches
		// leaf litter.
		assertFalse(mine.matches(LITTER, level));
	}
}
