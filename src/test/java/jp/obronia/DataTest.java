package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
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

// The data the jobs read: the kooni_melee damage type (Y10), the koji and wood ash recipes (F5, F6),
// block loot tables (F8 crops, O6 treasure tail, self drops).
class DataTest {
	@TempDir
	Path world;

	// Breaks the block at 0,64,0 as a survival player holding the given stack; returns the dropped items.
	private static Map<Item, Integer> broken(TestWorld test, BlockState state, ItemStack held) {
		ServerLevel level = test.server.overworld();
		BlockPos pos = new BlockPos(0, 64, 0);
		level.setBlock(pos.below(), Blocks.FARMLAND.defaultBlockState(), 3);
		level.setBlock(pos, state, 3);
		ServerPlayer player = test.join(level, 2.5, 64, 0.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, held);
		assertTrue(player.gameMode.destroyBlock(pos));
		Map<Item, Integer> drops = new HashMap<>();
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
		float lost = 20.0F - player.getHealth();
		assertTrue(lost > 0.0F && lost < 0.1F, "hits of 0.02: " + lost);
		assertEquals(0, Math.round(lost / 0.02F * 1000) % 1000, "whole hits of 0.02: " + lost);
		assertSame(red, player.getLastHurtByMob());
	}

	@Test
	void kojiFromCookedRiceAndWoodAshOnly() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		RecipeManager recipes = test.server.getRecipeManager();
		ItemStack rice = new ItemStack(Obronia.COOKED_RICE), ash = new ItemStack(Obronia.WOOD_ASH);
		var koji = recipes.getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(2, 1, List.of(ash, rice)), level);
		assertTrue(koji.isPresent());
		assertTrue(koji.get().value().assemble(CraftingInput.of(2, 1, List.of(ash, rice))).is(Obronia.KOJI));
		for (List<ItemStack> grid : List.of(List.of(rice, new ItemStack(Obronia.RAW_RICE)), List.of(rice, rice),
				List.of(rice, ash, ash), List.of(rice, ItemStack.EMPTY)))
			assertTrue(recipes.getRecipeFor(RecipeType.CRAFTING, CraftingInput.of(grid.size(), 1, grid), level).isEmpty(),
					"no koji from " + grid);
		var smelted = recipes.getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(new ItemStack(Items.LEAF_LITTER)), level);
		assertTrue(smelted.get().value().assemble(new SingleRecipeInput(new ItemStack(Items.LEAF_LITTER))).is(Obronia.WOOD_ASH));
	}

	@Test
	void matureRiceGivesRawRiceAndPlantsImmatureOnlyAPlant() {
		TestWorld test = new TestWorld(world);
		for (Block crop : List.of(Obronia.RICE_CROP, Obronia.WILD_RICE_CROP)) {
			Map<Item, Integer> ripe = broken(test, ((CropBlock) crop).getStateForAge(7), ItemStack.EMPTY);
			assertTrue(ripe.getOrDefault(Obronia.RAW_RICE, 0) >= 1 && ripe.getOrDefault(Obronia.RICE_PLANT, 0) >= 1, crop + " " + ripe);
			assertEquals(Map.of(Obronia.RICE_PLANT, 1), broken(test, ((CropBlock) crop).getStateForAge(6), ItemStack.EMPTY));
		}
	}

	@Test
	void matureCucumberGivesMoreCucumbers() {
		TestWorld test = new TestWorld(world);
		for (Block crop : List.of(Obronia.CUCUMBER_CROP, Obronia.WILD_CUCUMBER_CROP)) {
			assertEquals(Map.of(Obronia.CUCUMBER, 1), broken(test, ((CropBlock) crop).getStateForAge(3), ItemStack.EMPTY));
			assertTrue(broken(test, ((CropBlock) crop).getStateForAge(7), ItemStack.EMPTY).get(Obronia.CUCUMBER) > 1);
		}
	}

	@Test
	void treasureTailYieldsKusanagi() {
		TestWorld test = new TestWorld(world);
		BlockState tail = OrochiContent.TAIL.defaultBlockState();
		Map<Item, Integer> treasure = broken(test, tail.setValue(OrochiTailBlock.TREASURE, true), new ItemStack(Items.IRON_SWORD));
		assertEquals(Map.of(OrochiContent.KUSANAGI, 1, OrochiContent.TAIL.asItem(), 1), treasure);
		assertEquals(Map.of(OrochiContent.TAIL.asItem(), 1), broken(test, tail, new ItemStack(Items.IRON_SWORD)));
	}

	@Test
	void everyOtherBlockWithALootTableDropsItself() {
		TestWorld test = new TestWorld(world);
		List<Block> special = List.of(Obronia.RICE_CROP, Obronia.WILD_RICE_CROP, Obronia.CUCUMBER_CROP,
				Obronia.WILD_CUCUMBER_CROP, OrochiContent.TAIL, Obronia.MAYOI_TREASURE_CHEST_BLOCK);
		int checked = 0;
		for (Block block : BuiltInRegistries.BLOCK) {
			if (!BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals(Obronia.MOD_ID)
					|| block.getLootTable().isEmpty() || special.contains(block)) continue;
			assertEquals(Map.of(block.asItem(), 1), broken(test, block.defaultBlockState(), ItemStack.EMPTY), block.toString());
			checked++;
		}
		assertEquals(14, checked);
	}
}
