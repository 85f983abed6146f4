/*
 * Tests the Orochi arena, reached through OrochiGateTest.enterArena with the player's instabuild
 * ability turned on. The arena has eight vessels found by OrochiArena.jar(HOME, i). Each vessel is
 * 3x3 blocks wide and three high, and every block of it carries the same FILL value, which
 * fillLevels checks block by block. It also has a return gate at RETURN, one Orochi body and eight
 * heads. The tests cover the arena as it is built, the pull back to the boundary, rebuilding a
 * broken gate, clearing the remains and respawning the boss after a kill, filling a vessel with a
 * yashiori barrel, and a vessel refusing when it gets no barrel or its head is dead.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OrochiArenaTest {
	/**
	 * A box 240 wide, 160 high and 240 deep around the origin, used to find the boss and its
	 * heads.
	 */
	static final AABB ARENA = new AABB(-120, 0, -120, 120, 160, 120);

	@TempDir
	Path world;

	static List<OrochiHead> heads(ServerLevel arena) {
		return arena.getEntitiesOfClass(OrochiHead.class, ARENA, OrochiHead::isAlive);
	}

	/**
	 * Checks all 27 blocks from the jar position offset by (-1, 0, -1) to (1, 2, 1), so every
	 * block of the vessel must report the same fill.
	 */
	static void fillLevels(ServerLevel arena, BlockPos jar, int fill) {
		for (BlockPos pos : BlockPos.betweenClosed(jar.offset(-1, 0, -1), jar.offset(1, 2, 1))) {
			assertEquals(fill, arena.getBlockState(pos).getValue(OrochiVessel.FILL), "fill at " + pos);
		}
	}

	@Test
	void theArenaIsBuiltWithItsBossAndKeepsPlayersWithinItsBoundary() {
		TestWorld test = new TestWorld(world);
		ServerPlayer player = OrochiGateTest.enterArena(test);
		player.getAbilities().instabuild = true;
		ServerLevel arena = player.level();
		for (int i = 0; i < 8; i++) {
			fillLevels(arena, OrochiArena.jar(OrochiArena.HOME, i), 0);
		}
		assertTrue(arena.getBlockState(OrochiArena.RETURN).getValue(OrochiGate.ACTIVE));
		assertTrue(arena.getBlockState(OrochiArena.RETURN.offset(4, 0, 0)).is(Blocks.LANTERN));
		assertEquals(1, arena.getEntitiesOfClass(Orochi.class, ARENA, Orochi::isAlive).size());
		assertEquals(8, heads(arena).size());

		// From (150.5, 0.5) the bearing is about 0 radians. After one tick the player must stand
		// 111 blocks from the origin on that same bearing, and an overlay message must have been
		// shown.
		player.teleportTo(150.5, 64, 0.5);
		test.tick(1);
		assertEquals(111.0, Math.hypot(player.getX(), player.getZ()), 1.0E-6, "pulled back to the boundary");
		assertEquals(0.0, Math.atan2(player.getZ(), player.getX()), 0.01, "along its own bearing");
		assertFalse(player.getOverlayMessages().isEmpty());

		// Breaks a block two up and one west of the return gate. Within 20 ticks it must be a dark
		// oak log again, and the gate still active.
		BlockPos post = OrochiArena.RETURN.offset(-1, 2, 0);
		player.gameMode.destroyBlock(post);
		test.tick(20);
		assertTrue(arena.getBlockState(post).is(Blocks.DARK_OAK_LOG), "the return gate is rebuilt");
		assertTrue(arena.getBlockState(OrochiArena.RETURN).getValue(OrochiGate.ACTIVE));
	}

	@Test
	void afterAWinTheNextVisitFindsTheRemainsClearedAndANewBoss() {
		TestWorld test = new TestWorld(world);
		ServerPlayer player = OrochiGateTest.enterArena(test);
		player.getAbilities().instabuild = true;
		ServerLevel arena = player.level();
		Orochi first = OrochiBattleTest.body(arena);
		// Killing the body must also kill all the heads and leave remains 9 blocks above where the
		// body stood.
		first.kill(arena);
		assertTrue(heads(arena).isEmpty(), "the heads fall with the body");
		BlockPos roof = first.blockPosition().above(9);
		assertTrue(arena.getBlockState(roof).is(OrochiContent.REMAINS));

		// Goes out through the return gate, used on its south face, and back in through
		// OrochiGateTest.GATE on its north face, waiting 41 ticks before each use.
		test.tick(41);
		TestWorld.useOn(player, OrochiArena.RETURN, Direction.SOUTH);
		test.tick(41);
		TestWorld.useOn(player, OrochiGateTest.GATE, Direction.NORTH);
		// The return visit lands in the same level, with the remains gone and a body whose UUID
		// differs from the first, plus a full set of 8 heads.
		assertSame(arena, player.level());
		assertTrue(arena.getBlockState(roof).isAir(), "the remains are cleared");
		Orochi next = OrochiBattleTest.body(arena);
		assertNotEquals(first.getUUID(), next.getUUID());
		assertEquals(8, heads(arena).size());
	}

	@Test
	void aVesselFilledWithYashioriPutsItsHeadToSleep() {
		TestWorld test = new TestWorld(world);
		ServerPlayer player = OrochiGateTest.enterArena(test);
		player.getAbilities().instabuild = true;
		ServerLevel arena = player.level();
		BlockPos jar = OrochiArena.jar(OrochiArena.HOME, 2);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.YASHIORI_BARREL));

		// The barrel is used on a top corner block of vessel 2, on its north face, which must
		// raise all 27 of its blocks to fill 1 and use up the barrel.
		TestWorld.useOn(player, jar.offset(1, 2, -1), Direction.NORTH);
		fillLevels(arena, jar, 1);
		assertTrue(player.getMainHandItem().isEmpty(), "the barrel is used");

		// After 81 ticks the fill is 2, and head 2 sits over the vessel's x centre, 5.6 blocks
		// south of its z.
		test.tick(81);
		fillLevels(arena, jar, 2);
		OrochiHead drinker = heads(arena).stream().filter(head -> head.index() == 2).findFirst().orElseThrow();
		assertEquals(jar.getX() + 0.5, drinker.getX(), 1.0E-6);
		assertEquals(jar.getZ() + 5.6, drinker.getZ(), 1.0E-6);
		// 100 ticks later the head's x has not moved.
		test.tick(100);
		assertEquals(jar.getX() + 0.5, drinker.getX(), 1.0E-6, "asleep over its vessel");
	}

	@Test
	void aVesselRefusesWithoutYashioriOrWhenItsHeadIsCut() {
		TestWorld test = new TestWorld(world);
		ServerPlayer player = OrochiGateTest.enterArena(test);
		player.getAbilities().instabuild = true;
		ServerLevel arena = player.level();
		BlockPos jar = OrochiArena.jar(OrochiArena.HOME, 3);

		// Using the vessel's top with nothing useful in hand leaves its fill at 0.
		TestWorld.useOn(player, jar.above(2), Direction.UP);
		fillLevels(arena, jar, 0);

		// Once head 3 is dead, a yashiori barrel used on its vessel is refused: the fill stays 0,
		// the barrel stays in hand, and the exact overlay text below is shown.
		heads(arena).stream().filter(head -> head.index() == 3).findFirst().orElseThrow().kill(arena);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.YASHIORI_BARREL));
		TestWorld.useOn(player, jar.above(2), Direction.UP);
		fillLevels(arena, jar, 0);
		assertEquals(1, player.getMainHandItem().getCount(), "the barrel is kept");
		assertEquals("この甕へ来る首は、もういない。", player.getOverlayMessages().getLast().getString());
	}
}
