/*
 * Checks the hagama, a pot that is placed on top of a furnace by using its item on the furnace's
 * upper face. cookedAfter400Ticks builds the whole setup in a fresh world for a given amount of
 * coal: it places the pot, puts in ten raw rice and a water bucket, runs 400 ticks, checks how
 * much fuel was used, and counts the cooked rice dropped near the pot. The two cooking tests
 * differ only in that coal count. The third test breaks the furnace under a placed pot and expects
 * the pot to be gone one tick later.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The hagama cooks on a furnace's heat, which it lights from the furnace's fuel (FurnaceHeatAccess).
class HagamaTest {
	@TempDir
	Path world;

	/**
	 * Builds its own TestWorld in the shared temp directory, so each test calls it once. The fuel
	 * check expects exactly one coal burned whenever there is any: 2 coal leaves 1, and with 0
	 * Math.max keeps the expected count at 0 instead of -1.
	 */
	private int cookedAfter400Ticks(int coal) {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		BlockPos furnace = new BlockPos(0, 64, 0);
		// A 5x5 stone floor at y 63, so the furnace at y 64 stands on solid ground.
		TestWorld.fill(level, new BlockPos(-2, 63, -2), new BlockPos(2, 63, 2), Blocks.STONE.defaultBlockState());
		level.setBlock(furnace, Blocks.FURNACE.defaultBlockState(), Block.UPDATE_ALL);
		AbstractFurnaceBlockEntity oven = (AbstractFurnaceBlockEntity) level.getBlockEntity(furnace);
		// Slot 1 of a vanilla furnace is the fuel slot; the input slot stays empty, so the furnace
		// has nothing of its own to smelt.
		oven.setItem(1, new ItemStack(Items.COAL, coal));
		ServerPlayer player = test.join(level, 2.5, 64, 0.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Hagama.ITEM));
		// Using the item on the UP face puts the pot at furnace.above(), which the next assertion
		// checks.
		TestWorld.useOn(player, furnace, Direction.UP);
		BlockPos pot = furnace.above();
		assertEquals(Hagama.BLOCK, level.getBlockState(pot).getBlock());
		// Rice goes in before the water, and each is used from a freshly set main-hand stack.
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.RAW_RICE, 10));
		TestWorld.useOn(player, pot, Direction.UP);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
		TestWorld.useOn(player, pot, Direction.UP);
		test.tick(400);
		assertEquals(Math.max(0, coal - 1), oven.getItem(1).getCount(), "fuel used to light the furnace");
		int cooked = 0;
		// Sums stack counts over every cooked-rice entity within 4 blocks of the pot, so the total
		// still comes to 10 if the output is split over several entities.
		for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new AABB(pot).inflate(4), e -> true))
			if (item.getItem().is(Obronia.COOKED_RICE)) cooked += item.getItem().getCount();
		return cooked;
	}

	@Test
	void cooksTenRiceOnFuelledFurnace() {
		assertEquals(10, cookedAfter400Ticks(2));
	}

	@Test
	void nothingCooksWithoutFuel() {
		assertEquals(0, cookedAfter400Ticks(0));
	}

	@Test
	void breaksWhenItsFurnaceIsRemoved() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		BlockPos furnace = new BlockPos(0, 64, 0);
		level.setBlock(furnace, Blocks.FURNACE.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = test.join(level, 2.5, 64, 0.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Hagama.ITEM));
		TestWorld.useOn(player, furnace, Direction.UP);
		assertEquals(Hagama.BLOCK, level.getBlockState(furnace.above()).getBlock());
		// A single tick after the furnace is destroyed must be enough for the pot above to become
		// air.
		player.gameMode.destroyBlock(furnace);
		test.tick(1);
		assertTrue(level.getBlockState(furnace.above()).isAir());
	}
}
