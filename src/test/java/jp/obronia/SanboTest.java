/*
 * Each test starts from a fixture: a stone floor at y 64, a player, and a sanbo at (0, 65, 0). use
 * holds an item, or nothing for null, and uses it on a block's top face; gifts lists item entities
 * within two blocks of the sanbo. The cases cover offering and taking back, the Suzuka shrine
 * ritual that yields KENMYOREN, and the mountain shrine ritual that yields JINBEN_SAKE and stops
 * when the shrine is removed.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Offerings on the sanbo are added and taken back; beside a shrine the matching ritual runs after its tick.
class SanboTest {
	@TempDir
	Path world;
	TestWorld test;
	ServerLevel level;
	ServerPlayer player;
	final BlockPos sanbo = new BlockPos(0, 65, 0);

	@BeforeEach
	void placeSanbo() {
		test = new TestWorld(world);
		level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-3, 64, -3), new BlockPos(3, 64, 3), Blocks.STONE.defaultBlockState());
		player = test.join(level, 0.5, 65, 2.5);
		// Placed by using its item on the floor block below the sanbo cell.
		use(Sanbo.BLOCK.asItem(), sanbo.below());
	}

	void use(Item item, BlockPos pos) {
		player.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
		TestWorld.useOn(player, pos, Direction.UP);
	}

	List<ItemEntity> gifts() {
		return level.getEntitiesOfClass(ItemEntity.class, new AABB(sanbo).inflate(2), e -> true);
	}

	@Test
	void offeringsAreAddedAndTakenBackWithoutAShrine() {
		use(Obronia.SAKE, sanbo);
		use(Obronia.SUSHI, sanbo);
		assertTrue(player.getMainHandItem().isEmpty(), "offered");
		// Cooked rice is refused and stays in hand.
		use(Obronia.COOKED_RICE, sanbo);
		assertEquals(1, player.getMainHandItem().getCount(), "not an offering");
		test.tick(100);
		assertEquals(List.of(), gifts());
		use(null, sanbo);
		// Offerings come back last in, first out.
		assertTrue(player.getInventory().getItem(0).is(Obronia.SUSHI), "the last offering comes back first");
		player.getInventory().setItem(0, ItemStack.EMPTY);
		use(null, sanbo);
		assertTrue(player.getInventory().getItem(0).is(Obronia.SAKE));
	}

	@Test
	void sakeAndSushiBesideASuzukaShrineBringKenmyoren() {
		// Used on (1, 64, 0), so the shrine stands at (1, 65, 0), right beside the sanbo.
		use(Otake.SHRINE_ITEM, new BlockPos(1, 64, 0));
		assertTrue(level.getBlockState(sanbo.offset(1, 0, 0)).is(Otake.SHRINE));
		use(Obronia.SAKE, sanbo);
		test.tick(30);
		assertEquals(List.of(), gifts(), "sake alone is no ritual here");
		use(Obronia.SUSHI, sanbo);
		// RITUAL turns on as soon as the second offering goes on.
		assertTrue(level.getBlockState(sanbo).getValue(SanboBlock.RITUAL));
		test.tick(20);
		List<ItemEntity> gifts = gifts();
		assertEquals(1, gifts.size());
		assertTrue(gifts.getFirst().getItem().is(Otake.KENMYOREN));
		// The gift floats for the first 20 ticks; 40 ticks later gravity is back and RITUAL is
		// off.
		assertTrue(gifts.getFirst().isNoGravity(), "floats over the sanbo");
		test.tick(40);
		assertFalse(gifts.getFirst().isNoGravity());
		assertFalse(level.getBlockState(sanbo).getValue(SanboBlock.RITUAL));
		assertEquals(0, level.getBlockState(sanbo).getValue(SanboBlock.CONTENTS), "both offerings used");
	}

	@Test
	void sakeBesideAMountainShrineBringsJinbenKidokushuButNotOnceTheShrineIsGone() {
		BlockPos shrine = new BlockPos(-1, 65, 0);
		// The mountain shrine stands at (-1, 65, 0), west of the sanbo.
		use(YokaiEquipment.SHRINE_ITEM, shrine.below());
		use(Obronia.SAKE, sanbo);
		test.tick(20);
		assertTrue(gifts().getFirst().getItem().is(Obronia.JINBEN_SAKE));
		test.tick(40);
		gifts().forEach(ItemEntity::discard);
		use(Obronia.SAKE, sanbo);
		// The second sake goes on, then the shrine is removed before the 20 ticks the ritual
		// needs.
		level.removeBlock(shrine, false);
		test.tick(20);
		assertEquals(List.of(), gifts(), "the ritual stops without its shrine");
		assertFalse(level.getBlockState(sanbo).getValue(SanboBlock.RITUAL));
	}
}
