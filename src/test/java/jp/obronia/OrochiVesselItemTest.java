/*
 * The vessel item fills a 3x3x3 cube of VESSEL blocks above the clicked block, giving each cell
 * its own PIECE value and using one item. When any cell in that cube is occupied it places nothing
 * and keeps the item.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OrochiVesselItemTest {
	@TempDir
	Path world;

	@Test
	void placesTheWholeVesselOnlyWhereItsSpaceIsFree() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-4, 63, -4), new BlockPos(12, 63, 4), Blocks.STONE.defaultBlockState());
		ServerPlayer player = test.join(level, 4.5, 64, 4.5);
		player.setItemInHand(InteractionHand.MAIN_HAND,
				new ItemStack(BuiltInRegistries.ITEM.getValue(Obronia.id("orochi_vessel")), 2));

		TestWorld.useOn(player, new BlockPos(0, 63, 0), Direction.UP);
		for (int piece = 0; piece < 27; piece++) {
			// Decodes the piece index: x = piece % 3 - 1, y = 64 + piece / 9, z = piece / 3 % 3 -
			// 1; for example piece 14 gives x 1, y 65, z 0.
			BlockPos pos = new BlockPos(piece % 3 - 1, 64 + piece / 9, piece / 3 % 3 - 1);
			assertEquals(OrochiContent.VESSEL.defaultBlockState().setValue(OrochiVessel.PIECE, piece),
					level.getBlockState(pos), "piece " + piece);
		}
		assertEquals(1, player.getMainHandItem().getCount());

		// The plank at (9, 66, 1) is the top corner of the cube that would go above (8, 63, 0),
		// which spans x 7..9, y 64..66, z -1..1.
		level.setBlock(new BlockPos(9, 66, 1), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
		TestWorld.useOn(player, new BlockPos(8, 63, 0), Direction.UP);
		for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(7, 64, -1), new BlockPos(9, 66, 1))) {
			assertTrue(!level.getBlockState(pos).is(OrochiContent.VESSEL), "nothing placed at " + pos);
		}
		// The refused placement leaves the count at one.
		assertEquals(1, player.getMainHandItem().getCount());
	}
}
