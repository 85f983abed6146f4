/*
 * Runs a Kamaitachi against a player twelve blocks south of it on a stone floor in the Torii
 * realm, and reads its phase number every tick. The first test records each phase change until it
 * has five values, and notes the phase in which the player first loses health. The second test
 * starts the player at 5 health and waits for phase 4, then checks the healing and that the player
 * is left alone for 500 ticks.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The Kamaitachi's duel (approach, freeze, dash hit, recover) and its mercy toward a weak player.
class KamaitachiTest {
	@TempDir
	Path world;

	/**
	 * Lays a 49x49 stone floor at y 63 and spawns the Kamaitachi at its centre.
	 */
	private static Kamaitachi duel(TestWorld test, ServerLevel realm) {
		TestWorld.fill(realm, new BlockPos(-24, 63, -24), new BlockPos(24, 63, 24), Blocks.STONE.defaultBlockState());
		return TestWorld.spawn(realm, Yokai.KAMAITACHI, 0.5, 64, 0.5);
	}

	@Test
	void itDuelsInPhasesAndHitsOnTheDash() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		Kamaitachi kamaitachi = duel(test, realm);
		ServerPlayer player = test.join(realm, 0.5, 64, 12.5);
		// The list is seeded with 0 so that only changes get appended. The loop ends after 300
		// ticks or at five entries, which is one full cycle back to 0.
		List<Integer> phases = new ArrayList<>(List.of(0));
		int hitPhase = -1;
		for (int i = 0; i < 300 && phases.size() < 5; i++) {
			test.tick(1);
			if (kamaitachi.phase() != phases.getLast()) phases.add(kamaitachi.phase());
			if (hitPhase < 0 && player.getHealth() < 20.0F) hitPhase = kamaitachi.phase();
		}
		assertEquals(List.of(0, 1, 2, 3, 0), phases);
		assertEquals(2, hitPhase, "the hit lands during the dash");
		// 20 - 16 = 4: the dash hit takes 4 health, and nothing else may hurt the player during
		// the cycle.
		assertEquals(16.0F, player.getHealth());
	}

	@Test
	void aWeakPlayerIsSparedHealedAndLeftAlone() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		Kamaitachi kamaitachi = duel(test, realm);
		ServerPlayer player = test.join(realm, 0.5, 64, 12.5);
		player.setHealth(5.0F);
		for (int i = 0; i < 300 && kamaitachi.phase() != 4; i++) test.tick(1);
		assertEquals(4, kamaitachi.phase(), "spared");
		float health = player.getHealth();
		// The result is 5 + 2 = 7 if the heal comes before the dash, or 5 - 4 + 2 = 3 if the dash
		// hit lands first.
		assertTrue(health == 7.0F || health == 3.0F, "healed by 2 (after the dash hit or before it): " + health);
		test.tick(500);
		assertNull(kamaitachi.getTarget(), "a truce");
		assertEquals(health, player.getHealth());
	}
}
