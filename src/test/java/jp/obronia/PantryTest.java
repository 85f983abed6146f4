/*
 * A fixture run before each test lays a stone floor at y 64 and puts a player on it. place uses a
 * block item on the floor at x 0 and a given z and returns the cell above, and count sums one item
 * over every inventory slot. The pantry test uses the bin and mill by hand; the chest test links a
 * chest to a bin and drives the chest menu by clicks.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Endless rice bin and salt mill hand out one item per 20 ticks; the Mayoi treasure chest fills on first
// open and, once a counted treasure is taken, removes the pantries linked to it.
class PantryTest {
	@TempDir
	Path world;
	TestWorld test;
	ServerLevel level;
	ServerPlayer player;

	@BeforeEach
	void ground() {
		test = new TestWorld(world);
		level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-3, 64, -5), new BlockPos(3, 64, 5), Blocks.STONE.defaultBlockState());
		player = test.join(level, 2.5, 65, 0.5);
	}

	/**
	 * Uses the item on the floor block's top face, so the block lands one above, at y 65.
	 */
	BlockPos place(Item item, int z) {
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
		TestWorld.useOn(player, new BlockPos(0, 64, z), Direction.UP);
		return new BlockPos(0, 65, z);
	}

	int count(Item item) {
		int count = 0;
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(item)) count += stack.getCount();
		}
		return count;
	}

	@Test
	void riceBinAndSaltMillGiveOneEachTwentyTicks() {
		BlockPos bin = place(Obronia.ENDLESS_RICE_BIN, 0);
		BlockPos mill = place(Obronia.ENDLESS_SALT_MILL, 2);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PAPER));
		// Two back-to-back uses give only one rice; the second returns the message key as the
		// overlay text. Held paper shows the bin gives while another item is in hand.
		TestWorld.useOn(player, bin, Direction.UP);
		TestWorld.useOn(player, bin, Direction.UP);
		assertEquals(1, count(Obronia.RAW_RICE), "cooling down");
		assertEquals("message.obronia.endless_rice", player.getOverlayMessages().getLast().getString());
		TestWorld.useOn(player, mill, Direction.UP);
		assertEquals(1, count(Obronia.SALT));
		// After 20 ticks the next use gives a second rice.
		test.tick(20);
		TestWorld.useOn(player, bin, Direction.UP);
		assertEquals(2, count(Obronia.RAW_RICE));
	}

	@Test
	void treasureChestRemovesLinkedPantriesOnlyWhenACountedItemIsTaken() {
		BlockPos chest = place(Obronia.MAYOI_TREASURE_CHEST, 0);
		// The bin stands two blocks south of the chest; the links set next use that distance, +2
		// from chest to bin and -2 back.
		BlockPos bin = place(Obronia.ENDLESS_RICE_BIN, 2);
		// Linked as the Mayoi house template stores them.
		((EndlessPantryBlockEntity) level.getBlockEntity(chest)).link(2);
		((EndlessPantryBlockEntity) level.getBlockEntity(bin)).link(-2);
		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		TestWorld.useOn(player, chest, Direction.UP);
		ChestMenu menu = assertInstanceOf(ChestMenu.class, player.containerMenu);
		assertTrue(menu.slots.get(11).getItem().is(Items.GOLD_INGOT));
		// First opening fills slot 11 with 30 gold ingots.
		assertEquals(30, menu.slots.get(11).getItem().getCount());
		menu.clicked(0, 0, ContainerInput.PICKUP, player); // an empty cell: nothing taken
		player.getInventory().setItem(9, new ItemStack(Items.PAPER));
		// In a three-row chest menu slots 0..26 are the chest and slot 27 is inventory slot 9,
		// where the paper was put.
		menu.clicked(27, 0, ContainerInput.PICKUP, player);
		menu.clicked(0, 0, ContainerInput.PICKUP, player); // the paper put in
		menu.clicked(0, 0, ContainerInput.PICKUP, player); // and taken back
		menu.clicked(27, 0, ContainerInput.PICKUP, player);
		assertTrue(level.getBlockState(bin).is(Obronia.ENDLESS_RICE_BIN_BLOCK), "nothing counted was taken");
		// Button 1 picks up half the stack: 30 splits into 15 carried and 15 left.
		menu.clicked(11, 1, ContainerInput.PICKUP, player); // half the gold
		assertEquals(15, menu.getCarried().getCount());
		assertTrue(level.getBlockState(bin).isAir(), "the linked rice bin is gone");
		assertTrue(level.getBlockState(chest).is(Obronia.MAYOI_TREASURE_CHEST_BLOCK));
		assertEquals(15, menu.slots.get(11).getItem().getCount());
	}
}
