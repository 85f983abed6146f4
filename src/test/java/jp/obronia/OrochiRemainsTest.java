/*
 * Places one remains block, a plain tail and a treasure tail in a row on stone and breaks them
 * through the player's game mode. A bare hand leaves remains standing after one start of breaking,
 * while an iron sword removes each block at its first start. The sword survives the plain tail but
 * is gone from the hand after the treasure tail, and an overlay message follows.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OrochiRemainsTest {
	@TempDir
	Path world;

	@Test
	void aSwordCutsTheRemainsAtOnceAndBreaksOnTheTreasureTail() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-3, 63, -3), new BlockPos(3, 63, 3), Blocks.STONE.defaultBlockState());
		// The three blocks sit at x 0, 1 and 2 on z 1, south of the player at (1.5, 64, -0.5), so
		// each is struck on its north face.
		BlockPos flesh = new BlockPos(0, 64, 1), tail = new BlockPos(1, 64, 1), treasure = new BlockPos(2, 64, 1);
		level.setBlock(flesh, OrochiContent.REMAINS.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(tail, OrochiContent.TAIL.defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(treasure, OrochiContent.TAIL.defaultBlockState().setValue(OrochiTailBlock.TREASURE, true), Block.UPDATE_ALL);
		ServerPlayer player = test.join(level, 1.5, 64, -0.5);

		player.gameMode.startDestroyBlock(flesh, Direction.NORTH);
		// startDestroyBlock only begins breaking, so a block still present shows it does not go at
		// once.
		assertSame(OrochiContent.REMAINS, level.getBlockState(flesh).getBlock(), "a bare hand does not cut it at once");

		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
		player.gameMode.startDestroyBlock(flesh, Direction.NORTH);
		player.gameMode.startDestroyBlock(tail, Direction.NORTH);
		assertTrue(level.getBlockState(flesh).isAir() && level.getBlockState(tail).isAir());
		// The plain tail leaves the sword in hand.
		assertTrue(player.getMainHandItem().is(Items.IRON_SWORD), "a plain tail spares the sword");

		player.gameMode.startDestroyBlock(treasure, Direction.NORTH);
		assertTrue(level.getBlockState(treasure).isAir());
		// An empty main hand shows the sword was used up.
		assertTrue(player.getMainHandItem().isEmpty(), "the sword breaks on the treasure tail");
		assertEquals("刃が砕け、尾の中から草薙の剣が現れた！", player.getOverlayMessages().getLast().getString());
	}
}
