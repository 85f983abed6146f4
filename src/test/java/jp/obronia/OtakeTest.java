/*
 * Covers the Otake content: the FLESH barrier that only KENMYOREN breaks, the thrown KOTSUREN
 * blade, the Otakemaru boss that fights only inside its hall with blade volleys and then a gale,
 * its drops, and how the guard clamps a saved colour. AREA is one fixed box that the counting
 * helpers and drop checks search. Each test builds its own TestWorld.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OtakeTest {
	/**
	 * 120 blocks across in x and z around the origin and y 50..90, which holds the bosses spawned
	 * from x -45 to 49.5 and every blade in these tests.
	 */
	static final AABB AREA = new AABB(-60, 50, -60, 60, 90, 60);

	@TempDir
	Path world;

	@Test
	void barrierBreaksOnlyToKenmyoren() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		BlockPos barrier = new BlockPos(0, 64, 2);
		level.setBlock(barrier, Otake.FLESH.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = test.join(level, 0.5, 64, 0.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));

		// With an iron sword the break fails, the block stays and an overlay message explains.
		assertEquals(InteractionResult.FAIL, player.gameMode.startDestroyBlock(barrier, Direction.NORTH));
		assertSame(Otake.FLESH, level.getBlockState(barrier).getBlock());
		assertEquals("特別な力が働いていて、壊せない。", player.getOverlayMessages().getLast().getString());

		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Otake.KENMYOREN));
		assertEquals(InteractionResult.SUCCESS, player.gameMode.startDestroyBlock(barrier, Direction.NORTH));
		assertTrue(level.getBlockState(barrier).isAir());
		// Breaking the barrier costs one point of durability.
		assertEquals(1, player.getMainHandItem().getDamageValue());
	}

	@Test
	void kotsurenBladeHitsOnceAndReturnsOneBladePerPlayer() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-4, 63, -4), new BlockPos(44, 63, 4), Blocks.STONE.defaultBlockState());
		ServerPlayer player = test.join(level, 0.5, 64, 0.5);
		ServerPlayer other = test.join(level, 3.5, 64, 0.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Otake.KOTSUREN));
		other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Otake.KOTSUREN));
		// Without AI or gravity the spider hangs six blocks south of the player, where the thrown
		// blade passes.
		Spider spider = EntityTypes.SPIDER.create(level, EntitySpawnReason.TRIGGERED);
		spider.setNoAi(true);
		spider.setNoGravity(true);
		spider.setPos(0.5, 64.8, 6.5);
		level.addFreshEntity(spider);
		float health = spider.getHealth();

		assertEquals(InteractionResult.SUCCESS, TestWorld.use(player));
		// Each throw costs one point of durability.
		assertEquals(1, player.getMainHandItem().getDamageValue());
		test.tick(12);
		// Twelve ticks after the throw the spider is 6 down; ten more ticks add no loss, and no
		// blade entity remains.
		assertEquals(health - 6.0F, spider.getHealth(), "6 damage on its first hit");
		test.tick(10);
		assertEquals(health - 6.0F, spider.getHealth(), "no second hit on the way back");
		assertEquals(0, level.getEntitiesOfClass(KotsurenBlade.class, AREA, blade -> true).size(), "caught on return");

		assertEquals(InteractionResult.SUCCESS, TestWorld.use(other));
		// The second blade flies for 14 ticks, then its thrower moves 40 blocks east; 17 ticks
		// later that blade still exists, so the other player cannot throw again, while the first
		// player, whose blade came back, can.
		test.tick(14);
		other.setPos(40.5, 64, 0.5);
		test.tick(17);
		assertEquals(1, level.getEntitiesOfClass(KotsurenBlade.class, AREA, blade -> true).size());
		assertEquals(InteractionResult.FAIL, TestWorld.use(other), "its blade is still out");
		assertEquals(InteractionResult.SUCCESS, TestWorld.use(player), "one blade per player");
	}

	@Test
	void otakemaruFightsOnlyInsideHisHallWithBladesThenGale() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-24, 63, -24), new BlockPos(24, 63, 40), Blocks.STONE.defaultBlockState());
		Otakemaru boss = Otake.BOSS.create(level, EntitySpawnReason.TRIGGERED);
		// As the asserts show, with this hall a player at z 30.5 is outside it and one at z 9.5
		// inside.
		boss.confineHall(-20, 64, -20, 20, 20);
		boss.setPos(0.5, 64, 0.5);
		level.addFreshEntity(boss);
		ServerPlayer player = test.join(level, 0.5, 64, 30.5);

		test.tick(100);
		assertNull(boss.getTarget(), "no fight outside the hall");
		assertEquals(0, blades(level));

		player.setPos(0.5, 64, 9.5);
		// Waits up to 200 ticks for the boss to pick a target.
		for (int i = 0; i < 200 && boss.getTarget() == null; i++) {
			test.tick(1);
		}
		assertSame(player, boss.getTarget());
		test.tick(80);
		assertEquals(3, blades(level), "three flying blades");
		test.tick(60);
		// Health goes from 20 to 14 after one blade; a second volley takes it to 8 and the gale's
		// 4 leaves 4.
		assertEquals(14.0F, player.getHealth(), "6 damage from a blade");
		assertFalse(galed(level));
		test.tick(160);
		assertTrue(galed(level), "the third attack is the gale");
		assertEquals(4.0F, player.getHealth(), "a second volley, then 4 from the gale");
		assertTrue(player.getZ() > 20.0, "blown out of the hall");
		// Once the player is blown past z 20, the boss drops its target.
		assertNull(boss.getTarget());
	}

	static boolean galed(ServerLevel level) {
		// True when any sound recorded on the level is the breeze wind-charge burst.
		return level.sounds.stream().anyMatch(sound -> sound.sound() == SoundEvents.BREEZE_WIND_CHARGE_BURST.value());
	}

	@Test
	void otakemaruDropsKotsurenOrEnchantedDaitsurenAndGuardColoursStayInRange() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		for (int i = 0; i < 10; i++) {
			// Spawns at x -45, -34.5, up to 49.5, all inside AREA, and kills each with 1000
			// generic damage.
			Otakemaru boss = TestWorld.spawn(level, Otake.BOSS, i * 10.5 - 45, 64, 0.5);
			boss.hurtServer(level, boss.damageSources().genericKill(), 1000.0F);
		}
		Registry<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
		List<ItemStack> drops = level.getEntitiesOfClass(ItemEntity.class, AREA, item -> true).stream().map(ItemEntity::getItem).toList();
		assertEquals(10, drops.size());
		for (ItemStack drop : drops) {
			assertTrue(drop.is(Otake.KOTSUREN) || drop.is(Otake.DAITSUREN), drop.toString());
			int sharpness = drop.getEnchantments().getLevel(enchantments.getOrThrow(Enchantments.SHARPNESS));
			// Daitsuren drops carry Sharpness 3; Kotsuren drops carry none.
			assertEquals(drop.is(Otake.DAITSUREN) ? 3 : 0, sharpness);
		}

		OtakeGuard guard = Otake.GUARD.create(level, EntitySpawnReason.TRIGGERED);
		CompoundTag saved = new CompoundTag();
		// A stored 7 loads as 2 and -3 loads as 0.
		saved.putInt("GuardColor", 7);
		guard.load(new TagValueInput(saved));
		assertEquals(2, guard.color());
		saved.putInt("GuardColor", -3);
		guard.load(new TagValueInput(saved));
		assertEquals(0, guard.color());
	}

	static int blades(ServerLevel level) {
		return level.getEntitiesOfClass(FlyingBlade.class, AREA, blade -> true).size();
	}
}
