/*
 * Tests the Kyubi boss and its orb item in the overworld. The first test follows one fight step by
 * step, and the ticks between checks are part of what it asserts. The Kyubi becomes a fox at about
 * age 40 and casts eight images once it has a target. A hit removes an image, while melee on the
 * real Kyubi takes 1 health and moves it. An arrow hurts it, clears the images and seals it, so it
 * neither teleports nor casts for about 60 ticks. After that, a fox fire volley sets the player on
 * fire, and a killing blow leaves exactly one orb. The second test fires the orb at a frozen
 * spider and checks the damage, fire, durability and a 40-tick cooldown.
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KyubiTest {
	/**
	 * A box 60 wide, 30 high and 60 deep around the origin, used for every entity search in this
	 * class.
	 */
	static final AABB AREA = new AABB(-30, 50, -30, 30, 80, 30);

	@TempDir
	Path world;

	/**
	 * Counts only living Kyubi whose image() is true, so the boss itself counts only if image() is
	 * true for it.
	 */
	static List<Kyubi> images(ServerLevel level) {
		return level.getEntitiesOfClass(Kyubi.class, AREA, kyubi -> kyubi.isAlive() && kyubi.image());
	}

	@Test
	void kyubiTurnsFoxCastsImagesIsSealedByAnArrowAndDropsItsOrb() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-20, 63, -20), new BlockPos(20, 63, 20), Blocks.STONE.defaultBlockState());
		ServerPlayer player = test.join(level, 8.5, 64, 0.5);
		// Created rather than spawned, so the home is set before the Kyubi enters the level.
		Kyubi kyubi = KyubiContent.BOSS.create(level, EntitySpawnReason.TRIGGERED);
		kyubi.setHome(new BlockPos(0, 64, 0));
		kyubi.setPos(0.5, 64, 0.5);
		level.addFreshEntity(kyubi);

		// After 38 ticks it is still not a fox; three ticks later it is.
		test.tick(38);
		assertFalse(kyubi.fox());
		assertEquals(0, images(level).size());
		test.tick(3);
		assertTrue(kyubi.fox(), "a fox at age 40");
		// Waits up to 200 ticks for the first images to appear.
		for (int i = 0; i < 200 && images(level).isEmpty(); i++) {
			test.tick(1);
		}
		assertEquals(8, images(level).size(), "images once it has a target");

		Kyubi image = images(level).get(0);
		player.attack(image);
		assertTrue(image.isRemoved(), "an image vanishes when hit");
		assertEquals(kyubi.getMaxHealth(), kyubi.getHealth());

		Vec3 before = kyubi.position();
		// Melee takes exactly 1 health and changes the Kyubi's position, and the image count goes
		// back to 8 after one was removed above.
		player.attack(kyubi);
		assertEquals(kyubi.getMaxHealth() - 1.0F, kyubi.getHealth());
		assertNotEquals(before, kyubi.position(), "melee makes it teleport");
		assertEquals(8, images(level).size());

		test.tick(20);
		// An arrow owned by the player, started 3 blocks east of the Kyubi's centre and shot due
		// west at speed 2 with no inaccuracy, so it meets the body within the 3 ticks that follow.
		Arrow arrow = EntityTypes.ARROW.create(level, EntitySpawnReason.TRIGGERED);
		arrow.setOwner(player);
		Vec3 aim = kyubi.getBoundingBox().getCenter();
		arrow.setPos(aim.add(3, 0, 0));
		arrow.shoot(-1, 0, 0, 2.0F, 0.0F);
		level.addFreshEntity(arrow);
		test.tick(3);
		assertTrue(kyubi.getHealth() < kyubi.getMaxHealth() - 1.0F, "the arrow hurt it");
		assertEquals(0, images(level).size(), "an arrow dispels the images");
		Vec3 sealedAt = kyubi.position();
		player.attack(kyubi);
		assertEquals(sealedAt, kyubi.position(), "no teleport while sealed");
		assertEquals(0, images(level).size(), "no images while sealed");
		// Sealed images stay absent through 54 ticks and are back 6 ticks later.
		test.tick(54);
		assertEquals(0, images(level).size());
		test.tick(6);
		assertEquals(8, images(level).size(), "images return after 60 ticks");

		// Waits up to 120 ticks for a fox fire volley to hurt the player.
		for (int i = 0; i < 120 && player.getHealth() == player.getMaxHealth(); i++) {
			test.tick(1);
		}
		assertTrue(player.getHealth() < player.getMaxHealth(), "a fox fire volley hit the player");
		assertTrue(player.isOnFire());
		// A 100-damage player attack is expected to kill it. One tick later the images are gone
		// and exactly one orb lies in the area.
		kyubi.hurtServer(level, player.damageSources().playerAttack(player), 100.0F);
		test.tick(1);
		assertEquals(0, images(level).size());
		List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, AREA, item -> item.getItem().is(KyubiContent.ORB));
		assertEquals(1, drops.size());
	}

	@Test
	void orbShootsFoxFireWithACooldown() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-4, 63, -4), new BlockPos(4, 63, 12), Blocks.STONE.defaultBlockState());
		ServerPlayer player = test.join(level, 0.5, 64, 0.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(KyubiContent.ORB));
		// A spider with no AI and no gravity, floating 5 blocks south at y 64.8, so the fox fire
		// has a target that stays still.
		Spider spider = EntityTypes.SPIDER.create(level, EntitySpawnReason.TRIGGERED);
		spider.setNoAi(true);
		spider.setNoGravity(true);
		spider.setPos(0.5, 64.8, 5.5);
		level.addFreshEntity(spider);
		float health = spider.getHealth();

		// The first use succeeds, an immediate second use does not, one FoxFire exists, and the
		// orb has taken 1 durability damage.
		assertEquals(InteractionResult.SUCCESS, TestWorld.use(player));
		assertNotEquals(InteractionResult.SUCCESS, TestWorld.use(player), "cooling down");
		assertEquals(1, level.getEntitiesOfClass(FoxFire.class, AREA, fire -> true).size());
		assertEquals(1, player.getMainHandItem().getDamageValue());
		// Within 10 ticks the fox fire has hit: the spider has lost 4 health, is burning, and the
		// projectile is gone.
		test.tick(10);
		assertEquals(health - 4.0F, spider.getHealth());
		assertTrue(spider.isOnFire());
		assertEquals(0, level.getEntitiesOfClass(FoxFire.class, AREA, fire -> true).size());

		// 10 + 30 = 40 ticks after the first use, the orb works again.
		test.tick(30);
		assertEquals(InteractionResult.SUCCESS, TestWorld.use(player), "cooldown over after 40 ticks");
	}
}
