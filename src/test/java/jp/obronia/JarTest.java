/*
 * Tests the jar block through a player who uses items on it. Before each test, placeJar builds a
 * fresh world with a 7x7 stone floor at y 64 and places a jar on it at (0, 65, 0). Progress is
 * read from the block state's CONTENT value: the tests expect 5 after water, rice and koji, 6
 * after sake and an apple, 7 with vinegar stored, and 0 once the jar is emptied. Output is read
 * from item entities through dropped(), and refusals through the last overlay message. The last
 * test checks the yashiori barrel's model data and tooltip keys, with no jar involved.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The jar brews sake and vinegar, stores and gives back, opens its menu, drops its contents; the yashiori barrel's look and tooltip.
class JarTest {
	@TempDir
	Path world;
	/**
	 * These three fields are replaced by placeJar before every test, so no state carries over
	 * between tests.
	 */
	TestWorld test;
	ServerLevel level;
	ServerPlayer player;
	final BlockPos jar = new BlockPos(0, 65, 0);

	@BeforeEach
	void placeJar() {
		test = new TestWorld(world);
		level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-3, 64, -3), new BlockPos(3, 64, 3), Blocks.STONE.defaultBlockState());
		player = test.join(level, 2.5, 65, 0.5);
		hold(Obronia.JAR);
		// Using the jar item on the top face of the floor block below puts the jar at the jar
		// position.
		TestWorld.useOn(player, jar.below(), Direction.UP);
		assertTrue(level.getBlockState(jar).is(Obronia.JAR_BLOCK));
	}

	void hold(Item item) {
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
	}

	int content() {
		return level.getBlockState(jar).getValue(JarBlock.CONTENT);
	}

	/**
	 * Item types of every item entity within 3 blocks, in the order they are found. Because tests
	 * compare the result with whole lists, List.of(SAKE) means exactly one drop.
	 */
	List<Item> dropped() {
		return level.getEntitiesOfClass(ItemEntity.class, new AABB(jar).inflate(3), e -> true).stream()
				.map(e -> e.getItem().getItem()).toList();
	}

	@Test
	void shiftClickOpensMenuWhereABrewIsSetThatFinishesIntoSake() {
		player.setShiftKeyDown(true);
		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		TestWorld.useOn(player, jar, Direction.UP);
		JarMenu menu = assertInstanceOf(JarMenu.class, player.containerMenu);
		player.getInventory().setItem(9, new ItemStack(Items.WATER_BUCKET));
		player.getInventory().setItem(10, new ItemStack(Obronia.COOKED_RICE));
		player.getInventory().setItem(11, new ItemStack(Obronia.KOJI));
		// Each pass makes two PICKUP clicks: the first lifts an inventory stack onto the cursor
		// and the second puts it into a jar cell. Water, rice and koji go in, in that order.
		for (int i = 0; i < 3; i++) {
			menu.clicked(9 + i, 0, ContainerInput.PICKUP, player); // the stack in the inventory's first row
			menu.clicked(i, 0, ContainerInput.PICKUP, player); // water, rice, koji cells
		}
		assertEquals(5, content(), "brewing");
		assertTrue(player.getInventory().getItem(9).isEmpty() && player.getInventory().getItem(11).isEmpty());
		// One tick short of BREW_TICKS nothing has dropped yet. The single tick after it must both
		// empty the jar and drop exactly one sake, which pins the finish to that tick.
		test.tick(JarBlockEntity.BREW_TICKS - 1);
		assertEquals(List.of(), dropped());
		test.tick(1);
		assertEquals(0, content());
		assertEquals(List.of(Obronia.SAKE), dropped());
	}

	@Test
	void storedSakeWithAnAppleBrewsVinegarAndStoredVinegarIsTakenBack() {
		// Stored sake followed by an apple puts the jar into state 6, and after BREW_TICKS exactly
		// one vinegar drops.
		hold(Obronia.SAKE);
		TestWorld.useOn(player, jar, Direction.UP);
		hold(Items.APPLE);
		TestWorld.useOn(player, jar, Direction.UP);
		assertEquals(6, content());
		test.tick(JarBlockEntity.BREW_TICKS);
		assertEquals(List.of(Obronia.VINEGAR), dropped());
		// Vinegar goes in as stored content (7). An empty hand then takes it back into hotbar slot
		// 0, which is the selected slot by default.
		hold(Obronia.VINEGAR);
		TestWorld.useOn(player, jar, Direction.UP);
		assertEquals(7, content());
		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		TestWorld.useOn(player, jar, Direction.UP);
		assertEquals(0, content());
		assertTrue(player.getInventory().getItem(0).is(Obronia.VINEGAR));
	}

	@Test
	void refusesAYashioriBarrelAndAnythingOutOfTurn() {
		// The barrel is refused with its own message, and the held count stays at 1.
		hold(Obronia.YASHIORI_BARREL);
		TestWorld.useOn(player, jar, Direction.UP);
		assertEquals("message.obronia.yashiori_only_orochi", last());
		assertEquals(1, player.getMainHandItem().getCount());
		// The apple goes in first, so the cooked rice that follows is out of turn: it is refused
		// with the usage message, stays in hand, and CONTENT still reads 0.
		hold(Items.APPLE);
		TestWorld.useOn(player, jar, Direction.UP);
		hold(Obronia.COOKED_RICE);
		TestWorld.useOn(player, jar, Direction.UP);
		assertEquals("message.obronia.jar_usage", last(), "no rice into an apple jar");
		assertEquals(1, player.getMainHandItem().getCount());
		assertEquals(0, content());
	}

	/**
	 * Returns the text of the newest overlay message. getLast throws on an empty list, so call
	 * this only after something has been shown.
	 */
	String last() {
		List<Component> messages = player.getOverlayMessages();
		return messages.getLast().getString();
	}

	@Test
	void breakingDropsWhatIsInside() {
		hold(Obronia.COOKED_RICE);
		TestWorld.useOn(player, jar, Direction.UP);
		hold(Obronia.KOJI);
		TestWorld.useOn(player, jar, Direction.UP);
		// Destroying the jar while it holds rice and koji must leave air and drop both ingredients
		// as item entities.
		player.gameMode.destroyBlock(jar);
		assertTrue(level.getBlockState(jar).isAir());
		assertTrue(dropped().containsAll(List.of(Obronia.COOKED_RICE, Obronia.KOJI)), dropped().toString());
	}

	@Test
	void lookingAtTheJarShowsItsStatusEveryTenTicks() {
		player.setXRot(45);
		player.setYRot(90); // facing west, toward the jar below
		// Within 10 ticks of looking at the empty jar, the overlay shows a status line that begins
		// with the empty-jar label.
		test.tick(10);
		assertTrue(last().startsWith("甕：空"), last());
		player.setYRot(-90);
		test.tick(10);
		assertEquals("", last(), "looking away clears the bar once");
		// After the empty clearing message, the count of overlay messages must not grow over the
		// next 10 ticks, so looking away sends one message, not one on every check.
		int shown = player.getOverlayMessages().size();
		test.tick(10);
		assertEquals(shown, player.getOverlayMessages().size());
	}

	@Test
	void barrelLookAndTooltipFollowItsPortions() {
		ItemStack full = new ItemStack(Obronia.YASHIORI_BARREL);
		ItemStack emptied = new ItemStack(Obronia.YASHIORI_BARREL);
		// Writes JarPortions 0 into the stack's custom data to make an emptied barrel; the
		// untouched stack is the full one.
		CustomData.update(DataComponents.CUSTOM_DATA, emptied, data -> data.putInt("JarPortions", 0));
		player.setItemInHand(InteractionHand.MAIN_HAND, full);
		player.getInventory().setItem(5, emptied);
		// After one tick with both stacks in the inventory, the first float of CUSTOM_MODEL_DATA
		// must be 1 for the full barrel and 0 for the emptied one.
		test.tick(1);
		assertEquals(1f, full.get(DataComponents.CUSTOM_MODEL_DATA).getFloat(0));
		assertEquals(0f, emptied.get(DataComponents.CUSTOM_MODEL_DATA).getFloat(0));
		assertEquals(List.of("tooltip.obronia.barrel_contents", "tooltip.obronia.yashiori_only_orochi"), tooltip(full));
		assertEquals(List.of("tooltip.obronia.barrel_empty"), tooltip(emptied));
	}

	/**
	 * Collects tooltip lines using an empty context, a null player and a flag supplier that
	 * returns false, and maps each line to its string. The assertions expect these strings to be
	 * the translation keys.
	 */
	static List<String> tooltip(ItemStack stack) {
		return stack.getTooltipLines(new Item.TooltipContext() {}, null, () -> false).stream().map(Component::getString).toList();
	}
}
