/*
 * Spawns fox villagers on a grass floor in the realm and drives them as a server player. The tests
 * trade through FoxMerchantMenu, talk to a fox of role 0, let the AI run, and save and load a fox
 * with hand-made offers. trade and count read the player's open menu, so the fox must be
 * interacted with before either is called.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.JsonValueInput;
import net.minecraft.world.level.storage.JsonValueOutput;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Fox villager trading (honest and deceiving trades, residents) and its life (stopping to face the trader,
// going home, old offers repriced on load).
class FoxVillagerTest {
	@TempDir
	Path world;

	private static FoxVillager fox(ServerLevel realm, int role, double x, double z) {
		// Each fox is created as for a structure and given its role before it enters the level.
		// These tests use role 0 for a fox that does not trade and roles 1 and 2 for traders.
		FoxVillager fox = Yokai.FOX_VILLAGER.create(realm, EntitySpawnReason.STRUCTURE);
		fox.configure(role, 0);
		fox.setPos(x, 64, z);
		realm.addFreshEntity(fox);
		return fox;
	}

	private static ServerLevel ground(TestWorld test) {
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		// The grass reaches from x -40 to 24, so the wanderer placed at x -30.5 also stands on
		// ground.
		TestWorld.fill(realm, new BlockPos(-40, 63, -24), new BlockPos(24, 63, 24), Blocks.GRASS_BLOCK.defaultBlockState());
		return realm;
	}

	// What the player holds: the inventory and the payment slots of the open menu.
	private static int count(ServerPlayer player, Item item) {
		int total = 0;
		for (int i = 0; i < player.containerMenu.slots.size(); i++) {
			ItemStack stack = player.containerMenu.slots.get(i).getItem();
			// Index 2 is the result slot and is skipped, so an unclaimed result is not counted.
			// The payment slots are counted, because emeralds moved there still belong to the
			// player.
			if (i != 2 && stack.is(item)) total += stack.getCount();
		}
		return total;
	}

	// Selects the offer, moves emeralds from the last hotbar slot into the payment slots and shift-clicks the result.
	private static void trade(ServerPlayer player, MerchantOffer offer) {
		FoxMerchantMenu menu = (FoxMerchantMenu) player.containerMenu;
		// The offer must be selected first. Then the emerald stack in the menu's last slot is
		// shift-moved into payment, and the result in slot 2 is shift-moved into the inventory.
		menu.setSelectionHint(menu.getOffers().indexOf(offer));
		menu.clicked(menu.slots.size() - 1, 0, ContainerInput.QUICK_MOVE, player);
		menu.clicked(2, 0, ContainerInput.QUICK_MOVE, player);
	}

	@Test
	void aMerchantSellsHonestlyOrHandsLeafLitter() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		ServerPlayer player = test.join(realm, 0.5, 64, 2.5);
		FoxVillager fox = null;
		MerchantOffer cheapTool = null;
		// Offers differ from fox to fox, so up to 40 foxes are spawned, alternating roles 1 and 2,
		// until one sells an iron tool for exactly 3 emeralds. fox keeps the last one spawned.
		for (int i = 0; i < 40 && cheapTool == null; i++) {
			fox = fox(realm, 1 + i % 2, 0.5, 0.5);
			cheapTool = fox.getOffers().stream().filter(offer -> offer.getResult().is(Items.IRON_PICKAXE)
					|| offer.getResult().is(Items.IRON_SHOVEL) || offer.getResult().is(Items.IRON_AXE)
					|| offer.getResult().is(Items.IRON_HOE)).filter(offer -> offer.getItemCostA().count() == 3)
					.findFirst().orElse(null);
		}
		player.getInventory().setItem(8, new ItemStack(Items.EMERALD, 20));
		assertTrue(fox.interact(player, InteractionHand.MAIN_HAND).consumesAction());
		assertInstanceOf(FoxMerchantMenu.class, player.containerMenu);

		MerchantOffer aburaage = fox.getOffers().stream().filter(offer -> offer.getResult().is(Obronia.ABURAAGE)).findFirst().orElseThrow();
		trade(player, aburaage);
		assertEquals(2, count(player, Obronia.ABURAAGE), "aburaage is always honest");
		assertEquals(19, count(player, Items.EMERALD));

		// The 3-emerald price takes the 19 emeralds left after the aburaage down to 16.
		trade(player, cheapTool);
		assertEquals(1, count(player, Items.LEAF_LITTER), "a three-emerald tool is a fox's trick");
		assertEquals(0, count(player, cheapTool.getResult().getItem()), "no tool");
		assertEquals(16, count(player, Items.EMERALD), "paid all the same");
	}

	@Test
	void aResidentDoesNotTrade() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		ServerPlayer player = test.join(realm, 0.5, 64, 2.5);
		FoxVillager resident = fox(realm, 0, 0.5, 0.5);
		resident.interact(player, InteractionHand.MAIN_HAND);
		// A fox of role 0 opens no menu and answers with an overlay message.
		assertNull(player.containerMenu);
		assertEquals(Component.translatable("message.obronia.fox_resident"), player.getOverlayMessages().getLast());
	}

	@Test
	void itStopsToFaceItsTraderAndOtherwiseKeepsNearHome() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		ServerPlayer player = test.join(realm, 0.5, 64, 2.5);
		FoxVillager trader = fox(realm, 2, 0.5, 0.5);
		trader.interact(player, InteractionHand.MAIN_HAND);
		// The trader's menu stays open through these 200 ticks.
		test.tick(200);
		assertEquals(0.5, trader.getX(), 1.0e-6, "it stands still while trading");
		assertEquals(0.5, trader.getZ(), 1.0e-6);
		// The player stands at z 2.5, south of the fox at z 0.5, and a yaw of 0 faces positive z,
		// which is south.
		assertEquals(0.0F, trader.yHeadRot, 1.0e-3F, "facing the trader to the south");

		FoxVillager wanderer = fox(realm, 1, -30.5, 0.5);
		// Home is centred on the origin with a radius of 18, while the wanderer starts about 30
		// blocks west of it. After 300 ticks it must be back inside.
		wanderer.setHomeTo(new BlockPos(0, 64, 0), 18);
		test.tick(300);
		assertTrue(wanderer.isWithinHome(), "back home: " + wanderer.position());
	}

	@Test
	void oldOffersAreRepricedOnLoad() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = ground(test);
		FoxVillager old = fox(realm, 1, 0.5, 0.5);
		// The generated offers are replaced by three one-emerald offers, for gold ore, two coal
		// and a stone axe, each with unlimited uses.
		old.getOffers().clear();
		old.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.GOLD_ORE), Integer.MAX_VALUE, 0, 0.0F));
		old.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.COAL, 2), Integer.MAX_VALUE, 0, 0.0F));
		old.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.STONE_AXE), Integer.MAX_VALUE, 0, 0.0F));
		JsonValueOutput saved = new JsonValueOutput();
		// The fox is saved to JSON and loaded into a fresh entity created for LOAD, so the
		// repricing must happen while loading.
		old.saveWithoutId(saved);

		FoxVillager loaded = Yokai.FOX_VILLAGER.create(realm, EntitySpawnReason.LOAD);
		loaded.load(new JsonValueInput(saved.json()));
		assertEquals(1, loaded.role());
		MerchantOffer gold = loaded.getOffers().get(0);
		assertTrue(gold.getResult().is(Items.GOLD_ORE));
		assertEquals(4, gold.getItemCostA().count(), "gold ore now costs 4 emeralds");
		assertTrue(loaded.getOffers().get(1).getResult().is(Obronia.ABURAAGE), "coal became aburaage");
		assertEquals(2, loaded.getOffers().get(1).getResult().getCount());
		MerchantOffer axe = loaded.getOffers().get(2);
		assertTrue(axe.getResult().is(Items.IRON_AXE), "a stone tool became an iron one");
		// The iron axe may cost either 3, the trick price seen in the first test, or 10.
		assertTrue(axe.getItemCostA().count() == 3 || axe.getItemCostA().count() == 10);
	}
}
