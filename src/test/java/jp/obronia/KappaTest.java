/*
 * Tests the Kappa in the Torii realm on a 33x33 stone floor, with a player two blocks south of it.
 * Feeding is done by calling interact directly with a cucumber in the main hand. The first test
 * checks that one cucumber is eaten, that 100 ticks pass without harm, and that a hit then makes
 * it target the player and fight. The second test makes the sneaking player face it so that it
 * bows back, then checks the dry-dish stats and that it heads for a nearby pool to refill the
 * dish.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// A cucumber pacifies the Kappa until it is hurt; a polite bow spills its dish until water refills it.
class KappaTest {
	@TempDir
	Path world;

	/**
	 * Lays the floor at y 63 and spawns the Kappa at the centre.
	 */
	private static Kappa kappa(ServerLevel realm) {
		TestWorld.fill(realm, new BlockPos(-16, 63, -16), new BlockPos(16, 63, 16), Blocks.STONE.defaultBlockState());
		return TestWorld.spawn(realm, Yokai.KAPPA, 0.5, 64, 0.5);
	}

	@Test
	void aCucumberPacifiesItUntilItIsHit() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		Kappa kappa = kappa(realm);
		ServerPlayer player = test.join(realm, 0.5, 64, 2.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.CUCUMBER, 3));
		kappa.interact(player, InteractionHand.MAIN_HAND);
		assertEquals(2, player.getMainHandItem().getCount(), "one cucumber eaten");
		test.tick(100);
		assertEquals(20.0F, player.getHealth(), "a pacified Kappa leaves the player alone");

		player.attack(kappa);
		// Advances one tick at a time until the player loses health, with a limit of 200 ticks, so
		// the target check runs once the Kappa has struck.
		for (int i = 0; i < 200 && player.getHealth() == 20.0F; i++) test.tick(1);
		assertSame(player, kappa.getTarget());
		assertTrue(player.getHealth() < 20.0F, "hurt, it fights back");
	}

	@Test
	void aBowSpillsItsDishUntilWaterRefillsIt() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		Kappa kappa = kappa(realm);
		ServerPlayer player = test.join(realm, 0.5, 64, 2.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.CUCUMBER));
		kappa.interact(player, InteractionHand.MAIN_HAND);
		// Facing each other: the Kappa looks south (yaw 0), the player north (yaw 180), and the player sneaks.
		player.setYRot(180.0F);
		player.setShiftKeyDown(true);
		test.tick(1);
		// One tick of sneaking face to face is enough to start the Kappa's bow.
		assertTrue(kappa.bowTicks() > 0, "the Kappa bows back");
		// After BOW_DURATION more ticks the dish is dry: attack damage drops to 0.5 and movement
		// speed to 0.12, compared with its normal attack of 3.0 checked at the end.
		test.tick(Kappa.BOW_DURATION);
		assertTrue(kappa.dishDry());
		assertEquals(0.5, kappa.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0e-9, "weak");
		assertEquals(0.12, kappa.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0e-9, "slow");

		player.setShiftKeyDown(false);
		// A 3x3 water pool one block deep on the floor, six to eight blocks east of the Kappa, for
		// it to walk to.
		TestWorld.fill(realm, new BlockPos(6, 64, -1), new BlockPos(8, 64, 1), Blocks.WATER.defaultBlockState());
		// Waits up to 300 ticks for the dish to refill. The Kappa must then be standing in that
		// water with its attack restored.
		for (int i = 0; i < 300 && kappa.dishDry(); i++) test.tick(1);
		assertFalse(kappa.dishDry(), "its dish refilled");
		assertTrue(kappa.isInWater(), "in the water it went to");
		assertEquals(3.0, kappa.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0e-9);
	}
}
