/*
 * Covers the seal gate that takes a player from the overworld into the Orochi arena dimension and
 * back. sealGate builds a stone floor, a dark-oak log frame and the gate block, and enterArena
 * reuses it with the comb so other Orochi tests can start inside the arena. The cases check that
 * the comb, used on the gate or on its frame, activates the gate and sends the player to
 * OrochiArena.DIM, that without it the gate stays shut, and that the return gate refuses to send
 * anyone back until there is solid footing north of the overworld gate.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OrochiGateTest {
	static final BlockPos GATE = new BlockPos(0, 64, 0);

	@TempDir
	Path world;

	// Ground, a dark-oak frame (five logs on each side, six across the top) and the seal gate in its opening.
	static ServerLevel sealGate(TestWorld test) {
		// The posts stand at x -1 and x 2, so the opening is x 0..1 with the gate at GATE (0, 64,
		// 0) in it; the floor at y 63 spans -6..6 beneath.
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-6, 63, -6), new BlockPos(6, 63, 6), Blocks.STONE.defaultBlockState());
		TestWorld.fill(level, new BlockPos(-1, 64, 0), new BlockPos(-1, 68, 0), Blocks.DARK_OAK_LOG.defaultBlockState());
		TestWorld.fill(level, new BlockPos(2, 64, 0), new BlockPos(2, 68, 0), Blocks.DARK_OAK_LOG.defaultBlockState());
		TestWorld.fill(level, new BlockPos(-2, 69, 0), new BlockPos(3, 69, 0), Blocks.DARK_OAK_LOG.defaultBlockState());
		level.setBlock(GATE, OrochiContent.GATE.defaultBlockState(), Block.UPDATE_ALL);
		return level;
	}

	// A player who opened the seal with the comb, standing in the arena.
	static ServerPlayer enterArena(TestWorld test) {
		// The player joins at z -2.5, north of the gate, and uses the comb on its north face; the
		// hand is emptied afterwards so callers start bare-handed.
		ServerPlayer player = test.join(sealGate(test), 0.5, 64, -2.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OrochiContent.COMB));
		TestWorld.useOn(player, GATE, Direction.NORTH);
		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		return player;
	}

	@Test
	void theCombOpensTheSealAndTheReturnGateBringsThePlayerBackBesideIt() {
		TestWorld test = new TestWorld(world);
		ServerLevel overworld = sealGate(test);
		ServerLevel arena = test.server.getLevel(OrochiArena.DIM);
		ServerPlayer player = test.join(overworld, 0.5, 64, -2.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OrochiContent.COMB));

		TestWorld.useOn(player, GATE, Direction.NORTH);
		// Activation sets ACTIVE and puts mist with TILE 0 in the cell two above the gate.
		assertTrue(overworld.getBlockState(GATE).getValue(OrochiGate.ACTIVE));
		assertEquals(OrochiContent.MIST.defaultBlockState().setValue(OrochiMist.TILE, 0),
				overworld.getBlockState(GATE.above(2)));
		assertSame(arena, player.level());
		// The arrival point is five blocks south of the arena's RETURN block.
		assertEquals(OrochiArena.RETURN.south(5), player.blockPosition());
		player.getAbilities().instabuild = true;

		// Clears the floor at x -2..3, z -4..-1 so no footing remains north of the gate; the
		// return attempt below must then keep the player in the arena.
		TestWorld.fill(overworld, new BlockPos(-2, 63, -4), new BlockPos(3, 63, -1), Blocks.AIR.defaultBlockState());
		test.tick(41);
		TestWorld.useOn(player, OrochiArena.RETURN, Direction.SOUTH);
		assertSame(arena, player.level(), "no footing north of the overworld gate");
		assertEquals("帰還先に安全な足場が見つからない。鳥居の周囲を確認してほしい。",
				player.getOverlayMessages().getLast().getString());

		TestWorld.fill(overworld, new BlockPos(-2, 63, -4), new BlockPos(3, 63, -1), Blocks.STONE.defaultBlockState());
		test.tick(41);
		TestWorld.useOn(player, OrochiArena.RETURN, Direction.SOUTH);
		assertSame(overworld, player.level());
		// With the stone restored, the player lands at (0, 64, -1) with yaw 180.
		assertEquals(GATE.north(), player.blockPosition(), "on the nearest free cell north of the gate");
		assertEquals(180.0F, player.getYRot(), "facing away from the gate");
	}

	@Test
	void withoutTheCombTheSealStaysShutUntilItIsOpen() {
		TestWorld test = new TestWorld(world);
		ServerLevel overworld = sealGate(test);
		ServerPlayer player = test.join(overworld, 0.5, 64, -2.5);

		TestWorld.useOn(player, GATE, Direction.NORTH);
		assertSame(overworld, player.level());
		assertFalse(overworld.getBlockState(GATE).getValue(OrochiGate.ACTIVE));
		// The refused use gives exactly one overlay message.
		assertEquals(1, player.getOverlayMessages().size());

		ServerPlayer bearer = test.join(overworld, 1.5, 64, -2.5);
		bearer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OrochiContent.COMB));
		// (2, 66, 0) is on the east post, three blocks above the floor.
		TestWorld.useOn(bearer, new BlockPos(2, 66, 0), Direction.NORTH);
		assertSame(test.server.getLevel(OrochiArena.DIM), bearer.level(), "the comb on the frame opens it too");
		assertTrue(overworld.getBlockState(GATE).getValue(OrochiGate.ACTIVE));
		// Placed at z -0.8 and moving south at 0.6 per tick, one tick carries this comb-less
		// player into the opening, and arriving in the arena shows the open mist admits anyone.
		player.teleportTo(1.5, 64, -0.8);
		player.setDeltaMovement(0, 0, 0.6);
		test.tick(1);
		assertSame(test.server.getLevel(OrochiArena.DIM), player.level(), "walking into the mist lets anyone through");
	}
}
