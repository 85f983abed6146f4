/*
 * Checks data-driven content against a live test world. It covers the damage a red kooni deals in
 * the realm, the crafting and smelting recipes for koji and wood ash, and the drops of ripe and
 * unripe rice crops. Blocks are broken through a player's destroyBlock, and drops are read back
 * from the item entities near the block.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The data the mod reads: the kooni_melee damage type, the koji and wood ash recipes,
// block loot tables (crops).
class DataTest {
	@TempDir
	Path world;

	// Breaks the block at 0,64,0 as a survival player holding the given stack; returns the dropped items.
	private static Map<Item, Integer> broken(TestWorld test, BlockState state, ItemStack held) {
		ServerLevel level = test.server.overworld();
		BlockPos pos = new BlockPos(0, 64, 0);
		// Farmland below gives the crop ground to stand on. Every call reuses this position and
		// overwrites the block.
		level.setBlock(pos.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(pos, state, Block.UPDATE_ALL);
		ServerPlayer player = test.join(level, 2.5, 64, 0.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, held);
		assertTrue(player.gameMode.destroyBlock(pos));
		Map<Item, Integer> drops = new HashMap<>();
		// Items within 2 blocks are counted per item and then discarded, so the next call on the
		// same level does not count them again.
		for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> true)) {
			drops.merge(item.getItem().getItem(), item.getItem().getCount(), Integer::sum);
			item.discard();
		}
		return drops;
	}

	@Test
	void redKooniHitLandsAsNuisanceDamage() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		TestWorld.fill(realm, new BlockPos(-8, 63, -8), new BlockPos(8, 63, 8), Blocks.STONE.defaultBlockState());
		ServerPlayer player = test.join(realm, 1.5, 64, 0.5);
		Kooni red = TestWorld.spawn(realm, Yokai.KOONI.get(0), 0.5, 64, 0.5);
		test.tick(60);
		// The player starts at 20 health. After 60 ticks the loss must be above 0 and below 0.1,
		// which is fewer than five hits of 0.02.
		float lost = 20.0F - player.getHealth();
		assertTrue(lost > 0.0F && lost < 0.1F, "hits of 0.02: " + lost);
		// Requires the loss to be a whole number of 0.02 hits, to within a thousandth of a hit.
		// Three hits lose 0.06, which gives 3, then 3000, then remainder 0. A loss of 0.05 would
		// give 2500 and remainder 500.
		assertEquals(0, Math.round(lost / 0.02F * 1000) % 1000, "whole hits of 0.02: " + lost);
		assertSame(red, player.getLastHurtByMob());
	}

	@Test
	void kojiFromCookedRiceAndWoodAshOnly() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		RecipeManager recipes = test.server.getRecipeManager();
		ItemStack rice = new ItemStack(Obronia.COOKED_RICE), ash = new ItemStack(Obronia.WOOD_ASH);
		// Ash to the left of rice in a grid two wide and one high.
		var koji = recipes.getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(2, 1, List.of(ash, rice)), level);
		assertTrue(koji.isPresent());
		assertTrue(koji.get().value().assemble(CraftingInput.of(2, 1, List.of(ash, rice))).is(Obronia.KOJI));
		// Each of these grids must match no crafting recipe at all: raw rice instead of ash, rice
		// twice, an extra ash in a grid three wide, and rice beside an empty slot.
		for (List<ItemStack> grid : List.of(List.of(rice, new ItemStack(Obronia.RAW_RICE)), List.of(rice, rice),
				List.of(rice, ash, ash), List.of(rice, ItemStack.EMPTY)))
			assertTrue(recipes.getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(grid.size(), 1, grid), level).isEmpty(),
					"no koji from " + grid);
		// get fails the test if no smelting recipe takes leaf litter.
		var smelted = recipes.getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(new ItemStack(Items.LEAF_LITTER)), level);
		assertTrue(smelted.get().value().assemble(new SingleRecipeInput(new ItemStack(Items.LEAF_LITTER))).is(Obronia.WOOD_ASH));
	}

	@Test
	void matureRiceGivesRawRiceAndPlantsImmatureOnlyAPlant() {
		TestWorld test = new TestWorld(world);
		for (Block crop : List.of(Obronia.RICE_CROP, Obronia.WILD_RICE_CROP)) {
			Map<Item, Integer> ripe = broken(test, ((CropBlock) crop).getStateForAge(7), ItemStack.EMPTY);
			// At age 7, at least one raw rice and at least one rice plant must drop.
			assertTrue(ripe.getOrDefault(Obronia.RAW_RICE, 0) >= 1 && ripe.getOrDefault(Obronia.RICE_PLANT, 0) >= 1, crop + " " + ripe);
			// At age 6 the drop must be exactly one rice plant and nothing else.
			assertEquals(Map.of(Obronia.RICE_PLANT, 1), broken(test, ((CropBlock) crop).getStateForAge(6), ItemStack.EMPTY));
		}
	}
}
