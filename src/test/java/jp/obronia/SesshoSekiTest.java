/*
 * Places sessho-seki stones from an item on a stone floor and checks the 27 block pieces each
 * fills. Breaking any one piece must clear its whole stone and release one Kyubi. Placement must
 * fail without using the item when any of the space is taken. piecePos maps a piece number to its
 * block, so the tests can walk all 27 positions.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SesshoSekiTest {
	@TempDir
	Path world;

	/**
	 * Piece numbers run x fastest, then z, then y, over a 3x3x3 cube from -1 to 1 in x and z and
	 * from y 64 to 66. Piece 14 gives 14 % 3 - 1 = 1, 64 + 14 / 9 = 65 and (14 / 3) % 3 - 1 = 0,
	 * the block 1, 65, 0. Piece 4 is 0, 64, 0, right above the clicked floor.
	 */
	static BlockPos piecePos(int piece) {
		return new BlockPos(piece % 3 - 1, 64 + piece / 9, (piece / 3) % 3 - 1);
	}

	@Test
	void placingFillsTwentySevenPiecesAndBreakingOneReleasesTheKyubi() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-4, 63, -4), new BlockPos(4, 63, 4), Blocks.STONE.defaultBlockState());
		ServerPlayer player = test.join(level, 0.5, 64, 4.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(KyubiContent.STONE_ITEM));

		// Clicking the top of the floor at 0, 63, 0 puts piece 4, the centre of the stone's bottom
		// layer, on the clicked spot; consumesAction confirms the click was taken.
		assertTrue(TestWorld.useOn(player, new BlockPos(0, 63, 0), Direction.UP).consumesAction());
		for (int piece = 0; piece < 27; piece++) {
			assertEquals(KyubiContent.STONE.defaultBlockState().setValue(SesshoSekiBlock.PIECE, piece),
					level.getBlockState(piecePos(piece)), "piece " + piece);
		}
		assertTrue(player.getMainHandItem().isEmpty());

		// Piece 14 is a middle-layer piece, not the clicked one, yet breaking it must still clear
		// all 27 pieces.
		player.gameMode.destroyBlock(piecePos(14));
		for (int piece = 0; piece < 27; piece++) {
			assertTrue(level.getBlockState(piecePos(piece)).isAir(), "piece " + piece + " cleared");
		}
		// The Kyubi appears at 0.5, 64, 0.5, the centre of piece 4's block.
		List<Kyubi> released = level.getEntitiesOfClass(Kyubi.class, new AABB(-8, 60, -8, 8, 70, 8), Kyubi::isAlive);
		assertEquals(1, released.size());
		assertEquals(0.5, released.get(0).getX());
		assertEquals(64.0, released.get(0).getY());
		assertEquals(0.5, released.get(0).getZ());
	}

	@Test
	void breakingOneStoneLeavesTheStoneBesideIt() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-4, 63, -4), new BlockPos(4, 63, 4), Blocks.STONE.defaultBlockState());
		ServerPlayer player = test.join(level, 0.5, 64, 4.5);
		// Two items let a second stone go down at 3, 63, 0. Its pieces are the first stone's
		// shifted 3 in x, so its x -1 column lands at x 2, touching the first stone's x 1 column.
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(KyubiContent.STONE_ITEM, 2));
		TestWorld.useOn(player, new BlockPos(0, 63, 0), Direction.UP);
		TestWorld.useOn(player, new BlockPos(3, 63, 0), Direction.UP);
		assertTrue(level.getBlockState(new BlockPos(2, 64, 0)).is(KyubiContent.STONE), "the stones touch");

		// Piece 14 lies at x 1, beside the second stone; breaking it must clear only its own stone
		// and leave every piece of the touching one.
		player.gameMode.destroyBlock(piecePos(14));
		for (int piece = 0; piece < 27; piece++) {
			assertTrue(level.getBlockState(piecePos(piece)).isAir(), "piece " + piece + " cleared");
			assertEquals(KyubiContent.STONE.defaultBlockState().setValue(SesshoSekiBlock.PIECE, piece),
					level.getBlockState(piecePos(piece).offset(3, 0, 0)), "other stone's piece " + piece);
		}
		List<Kyubi> released = level.getEntitiesOfClass(Kyubi.class, new AABB(-8, 60, -8, 8, 70, 8), Kyubi::isAlive);
		assertEquals(1, released.size());
		assertEquals(0.5, released.get(0).getX());
	}

	@Test
	void refusedWhereItsSpaceIsNotFree() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-4, 63, -4), new BlockPos(4, 63, 4), Blocks.STONE.defaultBlockState());
		// Piece 26 is the far top corner, 1, 66, 1, so a single taken block of the cube blocks the
		// whole placement.
		level.setBlock(piecePos(26), Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = test.join(level, 0.5, 64, 4.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(KyubiContent.STONE_ITEM));

		TestWorld.useOn(player, new BlockPos(0, 63, 0), Direction.UP);
		assertTrue(level.getBlockState(piecePos(0)).isAir());
		assertTrue(level.getBlockState(piecePos(4)).isAir(), "no piece where the player clicked");
		// A count of one shows that the refused placement did not use up the item.
		assertEquals(1, player.getMainHandItem().getCount());
	}
}
