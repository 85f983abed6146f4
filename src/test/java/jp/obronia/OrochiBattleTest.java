/*
 * Exercises the Orochi fight inside its arena dimension, with each case starting from
 * OrochiGateTest.enterArena, which builds the seal gate and uses the comb so the player lands in
 * the arena. The cases check that the eight heads split evenly over four roles and attack, that
 * the body ignores hits while any head lives, and that once headless it moves and sweeps, then
 * dies into a large structure of remains blocks. Each test builds its own TestWorld in the
 * temporary directory, so no state carries between them.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OrochiBattleTest {
	@TempDir
	Path world;

	/**
	 * Returns the first living Orochi inside OrochiArenaTest.ARENA; getFirst throws when the list
	 * is empty, so this only works once the arena has spawned the boss.
	 */
	static Orochi body(ServerLevel arena) {
		return arena.getEntitiesOfClass(Orochi.class, OrochiArenaTest.ARENA, Orochi::isAlive).getFirst();
	}

	@Test
	void theHeadsTakeTheirRolesAndStrikeThePlayer() {
		TestWorld test = new TestWorld(world);
		ServerPlayer player = OrochiGateTest.enterArena(test);
		ServerLevel arena = player.level();
		// Indexed by head.role(), so every role must lie in 0..3; the assertion expects two heads
		// for each of the four roles, eight in all.
		int[] roles = new int[4];
		for (OrochiHead head : OrochiArenaTest.heads(arena)) {
			roles[head.role()]++;
		}
		assertEquals(List.of(2, 2, 2, 2), List.of(roles[0], roles[1], roles[2], roles[3]), "fire, frost, poison, heavy");
		// Ticks one at a time, stops at the first lost health, and gives up after 300 ticks, so
		// the next assertion fails if no head struck in that time.
		for (int tick = 0; tick < 300 && player.getHealth() == player.getMaxHealth(); tick++) {
			test.tick(1);
		}
		assertTrue(player.getHealth() < player.getMaxHealth(), "a head struck the player");
	}

	@Test
	void theBodyRefusesDamageUntilEveryHeadIsCut() {
		TestWorld test = new TestWorld(world);
		ServerPlayer player = OrochiGateTest.enterArena(test);
		ServerLevel arena = player.level();
		Orochi body = body(arena);
		player.attack(body);
		assertEquals(400.0F, body.getHealth());
		// The bare-handed hit left health at 400 and the refusal came back as the last overlay
		// message.
		assertEquals("まだ八つの首が胴を守っている。", player.getOverlayMessages().getLast().getString());

		List<OrochiHead> heads = OrochiArenaTest.heads(arena);
		for (OrochiHead head : heads.subList(0, 7)) {
			head.kill(arena);
		}
		// cutMask holds one bit per cut head, so seven killed heads must give seven set bits.
		assertEquals(7, Integer.bitCount(body.cutMask()), "each fallen head is cut");
		assertEquals(1, OrochiArenaTest.heads(arena).size());
		player.attack(body);
		assertEquals(400.0F, body.getHealth(), "one head still guards the body");

		heads.get(7).kill(arena);
		player.attack(body);
		// With no head left, the bare-handed hit takes one point: 400 becomes 399.
		assertEquals(399.0F, body.getHealth());
	}

	@Test
	void theBodySweepsThenDiesIntoItsRemains() {
		TestWorld test = new TestWorld(world);
		ServerPlayer player = OrochiGateTest.enterArena(test);
		ServerLevel arena = player.level();
		Orochi body = body(arena);
		for (OrochiHead head : OrochiArenaTest.heads(arena)) {
			head.kill(arena);
		}
		for (int tick = 0; tick < 400 && player.getHealth() == player.getMaxHealth(); tick++) {
			// Teleports every tick to 12 blocks east of the body's current position, so the player
			// stays in tail range as the body moves.
			player.teleportTo(body.getX() + 12, 64, body.getZ());
			test.tick(1);
		}
		assertTrue(player.getHealth() < player.getMaxHealth(), "the tail struck the player");
		assertNotEquals(OrochiArena.HOME, body.blockPosition(), "the body moves about its home");

		body.kill(arena);
		// Uses the body's last x and z at HOME's height; the scan below runs x and z within 60 of
		// it and y from 64 up to 20 above it.
		BlockPos center = BlockPos.containing(body.getX(), OrochiArena.HOME.getY(), body.getZ());
		AABB around = new AABB(center).inflate(60, 20, 60);
		int remains = 0, treasure = 0, leaves = 0;
		for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(around.minX, 64, around.minZ),
				BlockPos.containing(around.maxX, around.maxY, around.maxZ))) {
			var state = arena.getBlockState(pos);
			remains += state.is(OrochiContent.REMAINS) ? 1 : 0;
			// Counts only tail blocks whose TREASURE property is true; exactly one is expected in
			// the whole scan.
			treasure += state.is(OrochiContent.TAIL) && state.getValue(OrochiTailBlock.TREASURE) ? 1 : 0;
			leaves += state.is(Blocks.OAK_LEAVES) && state.getValue(LeavesBlock.PERSISTENT) ? 1 : 0;
		}
		assertTrue(remains > 1000, "remains built: " + remains);
		assertEquals(1, treasure, "one tail hides the treasure");
		assertTrue(leaves > 0, "trees grow on the remains");
		// The cell nine blocks above the centre must be solid.
		assertFalse(arena.getBlockState(center.above(9)).isAir(), "the coil's roof");
	}
}
