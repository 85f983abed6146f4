/*
 * Tests Oni in the Torii realm on an 81x33 stone floor. Jinben sake given with interact halves an
 * Oni's attack and speed for 1200 ticks, and a drunk Oni takes no second drink. When one Oni is
 * hit, Oni within 24 blocks target the player at once and those farther away do not. An Oni
 * confined to a hall ignores an attacker outside it and is pushed back in after being moved out,
 * but still targets an attacker inside.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The Oni's sake, its hall, and the pack that joins a fight.
class OniTest {
	@TempDir
	Path world;

	/**
	 * Floor at y 63 from x -40 to 40 and z -16 to 16, so both the 20-block and the 31-block Oni
	 * stand on it.
	 */
	private static ServerLevel ground(TestWorld test) {
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		TestWorld.fill(realm, new BlockPos(-40, 63, -16), new BlockPos(40, 63, 16), Blocks.STONE.defaultBlockState());
		return realm;
	}

	@Test
	void jinbenSakeMakesItDrunkForAMinute() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		ServerPlayer player = test.join(realm, 0.5, 64, 4.5);
		// Variant 1 of ONI_VARIANTS has a base attack of 4.0 and a speed of 0.32, as the sober
		// checks below show.
		Oni oni = TestWorld.spawn(realm, Yokai.ONI_VARIANTS.get(1), 0.5, 64, 0.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.JINBEN_SAKE, 2));
		oni.interact(player, InteractionHand.MAIN_HAND);
		assertEquals(1, player.getMainHandItem().getCount(), "one sake drunk");
		assertEquals(2.0, oni.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0e-9, "attack halved");
		assertEquals(0.16, oni.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0e-9, "speed halved");
		// A second interact while drunk must leave the remaining sake in hand.
		oni.interact(player, InteractionHand.MAIN_HAND);
		assertEquals(1, player.getMainHandItem().getCount(), "a drunk Oni takes no more");

		// 1200 ticks is one minute at the game's 20 ticks per second.
		test.tick(1200);
		assertEquals(4.0, oni.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0e-9, "sober after 1200 ticks");
		assertEquals(0.32, oni.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0e-9);
	}

	@Test
	void hurtOniCallsThePackWithin24Blocks() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		ServerPlayer player = test.join(realm, 0.5, 64, 3.5);
		Oni hurt = TestWorld.spawn(realm, Yokai.ONI, 0.5, 64, 0.5);
		// One Oni stands 20 blocks east, inside the 24-block radius, and another about 31 blocks
		// west, outside it.
		Oni near = TestWorld.spawn(realm, Yokai.ONI_VARIANTS.get(2), 20.5, 64, 0.5);
		Oni far = TestWorld.spawn(realm, Yokai.ONI, -30.5, 64, 0.5);
		player.attack(hurt);
		assertSame(player, hurt.getTarget());
		assertSame(player, near.getTarget());
		assertNull(far.getTarget());
		test.tick(100);
		assertTrue(player.getHealth() < 20.0F, "the Oni fight");
	}

	@Test
	void aHallGuardStaysInItsHallAndIgnoresThoseOutside() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		ServerPlayer outside = test.join(realm, 20.5, 64, 0.5);
		Oni guard = TestWorld.spawn(realm, Yokai.ONI, 0.5, 64, 0.5);
		// The push-back check below expects the hall's east edge to be at x = 8.
		guard.confineHall(-8, 64, -8, 8, 8);
		outside.attack(guard);
		assertNull(guard.getTarget(), "a player outside the hall is not chased");
		// Moved to x = 14.5, outside the hall. After one tick its x must be at most 8 minus half
		// its width, plus a small tolerance, which puts its whole bounding box back inside.
		guard.teleportTo(14.5, 64, 0.5);
		test.tick(1);
		assertTrue(guard.getX() <= 8.0 - guard.getBbWidth() / 2 + 1.0e-6, "pushed back into the hall: " + guard.getX());

		// A second player joins inside the hall, 4 blocks from the guard. After 40 ticks, that
		// player's hit makes the guard target them.
		ServerPlayer inside = test.join(realm, 0.5, 64, 4.5);
		test.tick(40);
		inside.attack(guard);
		assertSame(inside, guard.getTarget());
	}
}
