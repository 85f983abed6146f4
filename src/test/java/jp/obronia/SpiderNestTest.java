/*
 * Covers the spider nest boss. Breaking a cocoon must wake the nearest Tsuchigumo, which cages the
 * player in web blocks and brings more young. Only the two nest blades cut webs, and a generated
 * nest holds cocoons tied to its own Tsuchigumo. The helpers count the brood inside AREA and the
 * SpiderNest.WEB blocks around the origin.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpiderNestTest {
	/**
	 * An 80 by 80 block area around 0, 0, from y 50 to 80, which holds both bosses and their
	 * brood.
	 */
	static final AABB AREA = new AABB(-40, 50, -40, 40, 80, 40);

	@TempDir
	Path world;

	static Tsuchigumo spawn(ServerLevel level, double z) {
		return TestWorld.spawn(level, SpiderNest.BOSS, 0.5, 64, z);
	}

	static List<Spider> brood(ServerLevel level) {
		// The Spider query also matches Tsuchigumo, so the filter leaves only the brood.
		return level.getEntitiesOfClass(Spider.class, AREA, spider -> !(spider instanceof Tsuchigumo));
	}

	static List<BlockPos> webs(ServerLevel level) {
		List<BlockPos> webs = new ArrayList<>();
		// The scan runs from -30 to 30 in x and z over y 64 to 67, the layers above the y 63
		// floor. Copies are kept with immutable because betweenClosed reuses one mutable position.
		for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-30, 64, -30), new BlockPos(30, 67, 30))) {
			if (level.getBlockState(pos).is(SpiderNest.WEB)) webs.add(pos.immutable());
		}
		return webs;
	}

	@Test
	void brokenCocoonWakesTheNearestTsuchigumoWhoWebsThePlayer() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-30, 63, -30), new BlockPos(30, 63, 30), Blocks.STONE.defaultBlockState());
		// The near boss is 8 blocks from the player at z 4.5 and the far one 25 blocks away, with
		// the cocoon between them at z 0.
		Tsuchigumo near = spawn(level, 12.5);
		Tsuchigumo far = spawn(level, -20.5);
		BlockPos cocoon = new BlockPos(0, 64, 0);
		level.setBlock(cocoon, SpiderNest.COCOON.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = test.join(level, 0.5, 64, 4.5);

		player.gameMode.destroyBlock(cocoon);
		assertSame(player, near.getTarget());
		assertNull(far.getTarget());
		int young = brood(level).size();
		assertTrue(young == 2 || young == 3, "brood of two or three, got " + young);

		// Eighty ticks, each starting with the player put back at 0.5, 64, 4.5, so the cage forms
		// around block 0, 64, 4.
		for (int i = 0; i < 80; i++) {
			player.teleportTo(0.5, 64, 4.5); // the player stands on the floor, whatever hits them
			test.tick(1);
		}
		List<BlockPos> webs = webs(level);
		// 18 is 3 by 3 blocks over two layers.
		assertEquals(18, webs.size(), "a 3x3x2 binding-web cage");
		assertTrue(webs.contains(player.blockPosition()), "around the standing player's feet");
		assertTrue(brood(level).size() > young, "more brood in the fight");

		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SpiderNest.KUMOGIRI));
		// With KUMOGIRI in hand, one startDestroyBlock call removes a web at once and returns
		// SUCCESS, leaving 17.
		assertEquals(InteractionResult.SUCCESS, player.gameMode.startDestroyBlock(webs.get(0), Direction.UP));
		assertEquals(17, webs(level).size());

		// 1000 damage kills the near boss outright, and exactly one proof item must drop inside
		// AREA.
		near.hurtServer(level, player.damageSources().playerAttack(player), 1000.0F);
		assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, AREA, item -> item.getItem().is(SpiderNest.PROOF)).size());
	}

	@Test
	void onlyTheNestBladesCutCobweb() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		BlockPos web = new BlockPos(0, 64, 2);
		level.setBlock(web, Blocks.COBWEB.defaultBlockState(), Block.UPDATE_ALL);
		ServerPlayer player = test.join(level, 0.5, 64, 0.5);

		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
		// An ordinary iron sword gets PASS and the cobweb stays, while HIZAMARU cuts it in one
		// call and takes 1 point of durability damage.
		assertEquals(InteractionResult.PASS, player.gameMode.startDestroyBlock(web, Direction.NORTH));
		assertSame(Blocks.COBWEB, level.getBlockState(web).getBlock());

		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SpiderNest.HIZAMARU));
		assertEquals(InteractionResult.SUCCESS, player.gameMode.startDestroyBlock(web, Direction.NORTH));
		assertTrue(level.getBlockState(web).isAir());
		assertEquals(1, player.getMainHandItem().getDamageValue());
	}

	@Test
	void aGeneratedNestHoldsCocoonsThatWakeItsTsuchigumo() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = StructuresTest.ground(test, false, false);
		BlockPos o = StructuresTest.origin(level.generateStructure(StructuresTest.structure("spider_nest"), StructuresTest.CHUNK), 0);
		List<BlockPos> cocoons = new ArrayList<>();
		// The box from the nest's template position spans 51 by 12 by 45 blocks; it must hold
		// three cocoons and at least one cobweb.
		for (BlockPos pos : BlockPos.betweenClosed(o, o.offset(50, 11, 44))) {
			if (level.getBlockState(pos).is(SpiderNest.COCOON)) cocoons.add(pos.immutable());
		}
		assertEquals(3, cocoons.size());
		assertTrue(StructuresTest.any(level, o, o.offset(50, 11, 44), Blocks.COBWEB));
		Tsuchigumo boss = level.getEntitiesOfClass(Tsuchigumo.class, new AABB(o).expandTowards(50, 11, 44)).getFirst();
		BlockPos cocoon = cocoons.getFirst();
		// The player joins 1.5 blocks north of the first cocoon found, at its height.
		ServerPlayer player = test.join(level, cocoon.getX() + 0.5, cocoon.getY(), cocoon.getZ() - 1.5);

		player.gameMode.destroyBlock(cocoon);
		assertSame(player, boss.getTarget());
	}
}
