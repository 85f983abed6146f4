/*
 * Three tests, each on its own fresh server and stone floor. In the first, a single hit must make
 * a Tengu target the player and hurt them. In the second, breaking either kind of shrine must turn
 * only nearby Tengu on the player and start flight. In the third, the fan must push a mob in front
 * of the player, spare one behind, and wear once per use with a cooldown longer than 20 ticks and
 * no longer than 40.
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
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The Tengu: strikes back, takes flight toward its target, and guards the shrines; the feather fan's gust.
class TenguTest {
	@TempDir
	Path world;


	/**
	 * The floor reaches x 64 so the Suzuka shrine at x 50 and the Tengu beside it stand on stone
	 * too.
	 */
	private static ServerLevel ground(TestWorld test) {
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		TestWorld.fill(realm, new BlockPos(-24, 63, -24), new BlockPos(64, 63, 24), Blocks.STONE.defaultBlockState());
		return realm;
	}

	@Test
	void hitByAPlayerItStrikesBack() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		ServerPlayer player = test.join(realm, 0.5, 64, 2.5);
		Tengu tengu = TestWorld.spawn(realm, Yokai.TENGU, 0.5, 64, 0.5);
		player.attack(tengu);
		// This is checked before any tick, so the hit itself must set the target.
		assertSame(player, tengu.getTarget());
		test.tick(60);
		// 20 is a player's full health; any drop within 60 ticks passes.
		assertTrue(player.getHealth() < 20.0F, "the Tengu's wind or blow hurt the player");
	}

	@Test
	void breakingAShrineSetsNearbyTenguOnThePlayerAndTheyFly() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		ServerPlayer player = test.join(realm, 0.5, 64, 0.5);
		BlockPos mountain = new BlockPos(0, 64, 3);
		BlockPos suzuka = new BlockPos(50, 64, 0);
		realm.setBlock(mountain, YokaiEquipment.SHRINE.defaultBlockState(), Block.UPDATE_ALL);
		realm.setBlock(suzuka, Otake.SHRINE.defaultBlockState(), Block.UPDATE_ALL);
		// guard is 15.5 blocks from the mountain shrine; other is about 52 from it but 18.5 from
		// the Suzuka shrine, so only the second break reaches it.
		Tengu guard = TestWorld.spawn(realm, Yokai.TENGU, 0.5, 64, 18.5);
		Tengu other = TestWorld.spawn(realm, Yokai.TENGU, 50.5, 64, 18.5);
		player.gameMode.destroyBlock(mountain);
		assertSame(player, guard.getTarget());
		assertNull(other.getTarget(), "a Tengu more than 32 blocks from the broken shrine stays calm");
		player.gameMode.destroyBlock(suzuka);
		assertSame(player, other.getTarget(), "a Suzuka shrine is guarded too");

		double highest = 0;
		for (int i = 0; i < 100; i++) {
			test.tick(1);
			// Height above the floor counts only in ticks where flying() is true, so height gained
			// any other way is ignored.
			if (guard.flying()) highest = Math.max(highest, guard.getY() - 64);
		}
		assertTrue(highest > 1.0, "it flew toward the player: " + highest);
	}

	@Test
	void theFeatherFanBlowsWhereThePlayerLooksThenCoolsDown() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		ServerPlayer player = test.join(realm, 0.5, 64, 0.5);
		Karakasa ahead = TestWorld.spawn(realm, Yokai.KARAKASA, 0.5, 64, 4.5);
		Karakasa behind = TestWorld.spawn(realm, Yokai.KARAKASA, 0.5, 64, -3.5);
		ItemStack fan = new ItemStack(YokaiEquipment.FAN);
		player.setItemInHand(InteractionHand.MAIN_HAND, fan);
		// Yaw 0 faces +z, toward ahead at z 4.5 and away from behind at z -3.5.
		player.setYRot(0.0F);
		assertEquals(InteractionResult.SUCCESS, TestWorld.use(player));
		assertTrue(ahead.getDeltaMovement().z > 0.5, "pushed away along the look: " + ahead.getDeltaMovement());
		// Exactly zero: the gust must add no z motion at all to this mob.
		assertEquals(0.0, behind.getDeltaMovement().z, "outside the cone");
		assertEquals(1, fan.getDamageValue());

		// After 20 ticks the fan is still cooling and after 40 in all it is ready again, which
		// pins the cooldown to more than 20 ticks and at most 40.
		test.tick(20);
		TestWorld.use(player);
		assertEquals(1, fan.getDamageValue(), "cooling down");
		test.tick(20);
		TestWorld.use(player);
		assertEquals(2, fan.getDamageValue());
	}
}
