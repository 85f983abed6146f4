/*
 * Plants a 16 by 16 farmland field, half with cucumbers and half with rice, through a server
 * player. It checks that both seeds are refused on grass, then runs the server and requires some
 * growth in each half.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Cucumbers and rice plant on farmland only and grow on random ticks.
class CropTest {
	@TempDir
	Path world;

	@Test
	void cucumberAndRicePlantOnFarmlandOnlyAndGrow() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(0, 64, 0), new BlockPos(15, 64, 15), Blocks.FARMLAND.defaultBlockState());
		// Two grass blocks just outside the field at z 16, used for the refused plantings.
		TestWorld.fill(level, new BlockPos(0, 64, 16), new BlockPos(1, 64, 16), Blocks.GRASS_BLOCK.defaultBlockState());
		ServerPlayer player = test.join(level, 8.5, 66, 8.5);
		for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(0, 64, 0), new BlockPos(15, 64, 15))) {
			// Columns x 0 to 7 get cucumbers and x 8 to 15 get rice, 128 of each.
			plant(player, pos.getX() < 8 ? Obronia.CUCUMBER : Obronia.RICE_PLANT, pos);
		}
		assertTrue(level.getBlockState(new BlockPos(0, 65, 0)).is(Obronia.CUCUMBER_CROP));
		assertTrue(level.getBlockState(new BlockPos(15, 65, 15)).is(Obronia.RICE_CROP));
		// plant hands over exactly one seed, so a count of 1 left means the use placed nothing.
		assertEquals(1, plant(player, Obronia.CUCUMBER, new BlockPos(0, 64, 16)), "no cucumber on grass");
		assertEquals(1, plant(player, Obronia.RICE_PLANT, new BlockPos(1, 64, 16)), "no rice on grass");
		assertTrue(level.getBlockState(new BlockPos(0, 65, 16)).isAir() && level.getBlockState(new BlockPos(1, 65, 16)).isAir());

		test.tick(3000);
		// Ages are summed per crop, so growth anywhere in a half is enough. The cast below needs
		// every cell above the field to still hold a crop.
		int cucumbers = 0, rice = 0;
		for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(0, 65, 0), new BlockPos(15, 65, 15))) {
			BlockState state = level.getBlockState(pos);
			int age = ((CropBlock) state.getBlock()).getAge(state);
			if (state.is(Obronia.CUCUMBER_CROP)) cucumbers += age;
			if (state.is(Obronia.RICE_CROP)) rice += age;
		}
		assertTrue(cucumbers > 0 && rice > 0, "grown: cucumbers " + cucumbers + ", rice " + rice);
	}

	static int plant(ServerPlayer player, Item seed, BlockPos ground) {
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(seed));
		TestWorld.useOn(player, ground, Direction.UP);
		// Returns what is left of the single seed: 0 when it was planted, 1 when the use was
		// refused.
		return player.getMainHandItem().getCount();
	}
}
