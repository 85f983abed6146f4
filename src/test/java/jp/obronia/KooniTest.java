/*
 * Tests the small Kooni on a 97x33 stone floor in the Torii realm. The Kooni variant is picked by
 * index from Yokai.KOONI. Index 1 throws stones that take 0.02 health each but never the player's
 * last point. Index 2 walks up to the player without harm. Hitting index 0 must make an Oni 12
 * blocks away target the player at once, while an Oni 40 blocks away stays idle.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The blue Kooni's thrown stones, the yellow Kooni's company, and the Oni that protect a hurt Kooni.
class KooniTest {
	@TempDir
	Path world;


	/**
	 * Floor at y 63 from x -48 to 48 and z -16 to 16, wide enough for the Oni placed 40 blocks
	 * out.
	 */
	private static ServerLevel ground(TestWorld test) {
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		TestWorld.fill(realm, new BlockPos(-48, 63, -16), new BlockPos(48, 63, 16), Blocks.STONE.defaultBlockState());
		return realm;
	}

	@Test
	void blueKooniStonesTakeANuisanceButNeverTheLastHealth() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		ServerPlayer player = test.join(realm, 8.5, 64, 0.5);
		TestWorld.spawn(realm, Yokai.KOONI.get(1), 0.5, 64, 0.5);
		test.tick(200);
		float health = player.getHealth();
		// Health below 20 but at least 19.8 means one to ten stones hit. The second check requires
		// the loss to be a whole number of 0.02 stones, up to a thousandth of a stone, which
		// absorbs float error: 20 - 19.94 = 0.06, / 0.02 = 3.0, * 1000 = 3000, % 1000 = 0.
		assertTrue(health < 20.0F && health >= 19.8F, "stones took 0.02 each: " + health);
		assertEquals(0, Math.round((20.0F - health) / 0.02F * 1000) % 1000, "whole stones of 0.02");

		// At 1.0 health, 200 more ticks of stones must leave the player at exactly 1.0.
		player.setHealth(1.0F);
		test.tick(200);
		assertEquals(1.0F, player.getHealth(), "a stone never takes the last health");
		assertTrue(realm.getEntitiesOfClass(KooniStone.class, player.getBoundingBox().inflate(16)).size() <= 1,
				"stones are discarded when they hit");
	}

	@Test
	void yellowKooniFollowsThePlayerWithoutHarm() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		ServerPlayer player = test.join(realm, 0.5, 64, 0.5);
		Kooni yellow = TestWorld.spawn(realm, Yokai.KOONI.get(2), 12.5, 64, 0.5);
		test.tick(200);
		assertTrue(yellow.distanceTo(player) < 5.0, "it came to the player: " + yellow.distanceTo(player));
		assertEquals(20.0F, player.getHealth());
	}

	@Test
	void hurtingAKooniSetsOniWithin24BlocksOnThePlayer() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		ServerPlayer player = test.join(realm, 2.5, 64, 0.5);
		Kooni red = TestWorld.spawn(realm, Yokai.KOONI.get(0), 0.5, 64, 0.5);
		Oni near = TestWorld.spawn(realm, Yokai.ONI, 0.5, 64, 12.5);
		Oni far = TestWorld.spawn(realm, Yokai.ONI, 40.5, 64, 0.5);
		// The targets are checked straight after the attack, with no tick between, so the Oni are
		// alerted during the hit itself.
		player.attack(red);
		assertSame(player, near.getTarget());
		assertNull(far.getTarget());
	}
}
