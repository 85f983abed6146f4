/*
 * Spawns Shuten Doji seated on a stone floor in the realm dimension with players near him, then
 * advances the server a tick at a time to watch his size, target, boss bar and sweeps change.
 * seated builds the floor and the boss, and bar reads the player's first boss event.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Shuten Doji sits until woken (an arrow wakes him unharmed), shows his boss bar awake, sweeps (normal in
// front, wide all around), and drops the yashiori barrel.
class ShutenDojiTest {
	@TempDir
	Path world;

	/**
	 * The floor spans 49 by 49 blocks around 0, 0 at y 63, room for Shuten and both players.
	 */
	private static ShutenDoji seated(TestWorld test, ServerLevel realm) {
		TestWorld.fill(realm, new BlockPos(-24, 63, -24), new BlockPos(24, 63, 24), Blocks.STONE.defaultBlockState());
		return TestWorld.spawn(realm, Yokai.SHUTEN, 0.5, 64, 0.5);
	}

	/**
	 * getFirst needs a non-empty list; these tests call it only after Shuten, the one boss
	 * spawned, has added his bar, even while it is hidden.
	 */
	private static ServerBossEvent bar(ServerPlayer player) {
		return player.getBossEvents().getFirst();
	}

	@Test
	void anArrowWakesHimUnhurtAndHeSweeps() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		ShutenDoji shuten = seated(test, realm);
		// One player stands at z 8.5 in front of him and the other at z -5.0 behind, so a front
		// sweep can hit one but not the other.
		ServerPlayer player = test.join(realm, 0.5, 64, 8.5);
		ServerPlayer behind = test.join(realm, 0.5, 64, -5.0);
		test.tick(60);
		assertEquals(20.0F, player.getHealth(), "seated, he does not fight");
		assertEquals(7.0F, shuten.getBbHeight(), "seated size");
		assertFalse(bar(player).isVisible(), "no boss bar while seated");

		Arrow arrow = EntityTypes.ARROW.create(realm, EntitySpawnReason.TRIGGERED);
		arrow.setOwner(player);
		arrow.setPos(0.5, 66, 6.0);
		// The arrow starts at z 6.0, between the player and Shuten, and flies toward negative z at
		// speed 2 with no spread, so it reaches him within the two ticks.
		arrow.shoot(0, 0, -1, 2.0F, 0.0F);
		realm.addFreshEntity(arrow);
		test.tick(2);
		assertEquals(shuten.getMaxHealth(), shuten.getHealth(), "arrows do him no harm");
		assertSame(player, shuten.getTarget());
		assertEquals(13.5F, shuten.getBbHeight(), "he stood up");
		assertTrue(bar(player).isVisible());

		// Ticks one at a time, up to 60, until the player's health first drops, so the check sees
		// the first sweep alone: 20 minus 8 is 12.
		for (int i = 0; i < 60 && player.getHealth() == 20.0F; i++) test.tick(1);
		assertEquals(12.0F, player.getHealth(), "a normal sweep takes 8");
		assertEquals(20.0F, behind.getHealth(), "in front of him only");
		// A second wait, again up to 60 ticks, runs until the player behind him is hit.
		for (int i = 0; i < 60 && behind.getHealth() == 20.0F; i++) test.tick(1);
		assertTrue(behind.isDeadOrDying() && player.isDeadOrDying(), "the wide sweep takes 22 all around him");
	}

	@Test
	void aBlowWakesHimAndHisDeathDropsTheBarrel() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		ShutenDoji shuten = seated(test, realm);
		ServerPlayer player = test.join(realm, 0.5, 64, 8.5);
		// An empty-hand blow costs him 1 health and wakes him at once, without a tick.
		player.attack(shuten);
		assertEquals(shuten.getMaxHealth() - 1.0F, shuten.getHealth());
		assertSame(player, shuten.getTarget());
		assertFalse(shuten.seated());

		shuten.setHealth(1.0F);
		// Twenty ticks between the blows keep the second from being lost to the short
		// invulnerability an entity has after being hurt.
		test.tick(20);
		player.attack(shuten);
		// The tick after the killing blow lets the drop appear before the search 2 blocks around
		// his box.
		test.tick(1);
		assertTrue(realm.getEntitiesOfClass(ItemEntity.class, shuten.getBoundingBox().inflate(2))
				.stream().anyMatch(item -> item.getItem().is(Obronia.YASHIORI_BARREL)));
		assertFalse(bar(player).isVisible(), "the bar goes with him");
		// The hidden bar stays on the player's list for a while; forty more ticks pass before it
		// must be gone.
		test.tick(40);
		assertTrue(player.getBossEvents().isEmpty(), "and is taken off the screen");
	}
}
