/*
 * Each test builds its state in one TestWorld on the JUnit temporary folder, stops that server,
 * then opens a second TestWorld on the same folder and reads the state back by UUID or block
 * position. The first test covers entity and block-entity fields. The second covers the gate links
 * held by GateLinks and a player's return point. The third covers a fox village whose repair waits
 * until its chunks load. Objects taken from the first server are only read after the stop, as
 * expected values.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// What the mod saves comes back after the server stops and a new one starts on the same world folder.
class SavedStateTest {
	static final BlockPos JAR = new BlockPos(1, 64, 1);
	/**
	 * 48 >> 4 is 3, so the salt sits in chunk 3, 0, apart from the chunk that holds the yokai and
	 * the jar, and it needs its own stone block under it.
	 */
	static final BlockPos SALT = new BlockPos(48, 64, 1); // far enough not to move the yokai out

	@TempDir
	Path world;


	/**
	 * A fresh stack replaces whatever the hand held, and the mob's own interact handles it as a
	 * right click on the mob would.
	 */
	static void use(ServerPlayer player, Item item, Mob mob) {
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
		mob.interact(player, InteractionHand.MAIN_HAND);
	}

	/**
	 * Puts one yokai in each saved state: an oni drunk on JINBEN_SAKE, a second oni confined to a
	 * hall, a kappa fed a cucumber, a tanuki and Shuten each struck once, and a fox villager given
	 * role 1 and appearance 2. It also sets up a jar holding sake and an apple, and a placed
	 * purifying salt.
	 */
	@Test
	void entitiesAndBlockEntitiesKeepWhatDecidesTheirBehaviour() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		// Everything stands in chunk 0, 0.
		TestWorld.fill(level, new BlockPos(0, 63, 0), new BlockPos(15, 63, 15), Blocks.STONE.defaultBlockState());
		ServerPlayer player = test.join(level, 8.5, 64, 6.5);
		Oni oni = TestWorld.spawn(level, Yokai.ONI, 12.5, 64, 12.5);
		use(player, Obronia.JINBEN_SAKE, oni);
		Oni guard = TestWorld.spawn(level, Yokai.ONI, 3.5, 64, 12.5);
		guard.confineHall(0, 64, 10, 15, 15);
		Kappa kappa = TestWorld.spawn(level, Yokai.KAPPA, 12.5, 64, 3.5);
		use(player, Obronia.CUCUMBER, kappa);
		Tanuki tanuki = TestWorld.spawn(level, Yokai.TANUKI, 3.5, 64, 3.5);
		player.attack(tanuki);
		ShutenDoji shuten = TestWorld.spawn(level, Yokai.SHUTEN, 8.5, 64, 12.5);
		player.attack(shuten);
		FoxVillager fox = TestWorld.spawn(level, Yokai.FOX_VILLAGER, 8.5, 64, 9.5);
		fox.configure(1, 2);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.JAR));
		// The jar goes on top of the stone floor at JAR.below(), so it stands at JAR.
		TestWorld.useOn(player, JAR.below(), Direction.UP);
		// Sake and then the apple are used on the jar's top face in turn; after the restart both
		// its content and hasApple are compared.
		for (Item item : new Item[] { Obronia.SAKE, Items.APPLE }) {
			player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
			TestWorld.useOn(player, JAR, Direction.UP);
		}
		JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(JAR);
		level.setBlock(SALT.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.PURIFYING_SALT));
		TestWorld.useOn(player, SALT.below(), Direction.UP);
		// The five ticks pass before any value is recorded, so the later comparisons use state
		// from a running world rather than from the moment of placement.
		test.tick(5);
		// The remaining life, expiresAt minus the game time, is kept instead of expiresAt itself,
		// so the check after the restart holds whether the salt stores an absolute time or
		// converts it on load.
		long placedLife = ((PurifyingSaltBlockEntity) level.getBlockEntity(SALT)).expiresAt() - level.getGameTime();
		// Every state is checked before the stop, so a setup failure cannot pass for a persistence
		// failure; Shuten must be awake after the blow, not seated.
		assertTrue(oni.drunk() && kappa.pacified() && tanuki.revealed() && !shuten.seated() && jar.remainingTicks() > 0);
		test.server.stopServer();

		TestWorld restarted = new TestWorld(world);
		level = restarted.server.overworld();
		// Both chunks, 0, 0 and the salt's 3, 0, are loaded in the new world before the lookups by
		// UUID and by position below.
		level.getChunkAt(JAR);
		level.getChunkAt(SALT);
		Oni oni2 = (Oni) level.getEntity(oni.getUUID());
		assertTrue(oni2.drunk());
		assertEquals(oni.drunkTicks(), oni2.drunkTicks());
		// The value read from the first world is the drunk oni's halved damage; the loaded oni
		// must have the same value, not merely the drunk flag.
		assertEquals(oni.getAttributeValue(Attributes.ATTACK_DAMAGE), oni2.getAttributeValue(Attributes.ATTACK_DAMAGE), "halved");
		Oni guard2 = (Oni) level.getEntity(guard.getUUID());
		assertTrue(guard2.isHallGuard());
		// The drunk oni at 12.5, 12.5 counts as inside the loaded guard's hall while a player
		// joining at 8.5, 6.5 does not, so the hall's bounds came back, not only the guard flag.
		assertTrue(guard2.insideHall(oni2) && !guard2.insideHall(restarted.join(level, 8.5, 64, 6.5)));
		assertTrue(((Kappa) level.getEntity(kappa.getUUID())).pacified());
		assertTrue(((Tanuki) level.getEntity(tanuki.getUUID())).revealed());
		assertEquals(tanuki.disguise(), ((Tanuki) level.getEntity(tanuki.getUUID())).disguise());
		assertFalse(((ShutenDoji) level.getEntity(shuten.getUUID())).seated(), "stays awake");
		FoxVillager fox2 = (FoxVillager) level.getEntity(fox.getUUID());
		assertEquals(1, fox2.role());
		assertEquals(2, fox2.appearance());
		JarBlockEntity jar2 = assertInstanceOf(JarBlockEntity.class, level.getBlockEntity(JAR));
		assertEquals(jar.content(), jar2.content());
		assertEquals(jar.remainingTicks(), jar2.remainingTicks());
		assertTrue(jar2.hasApple());
		// jar.getBlockState() is the state the first world's block entity held, so the block's
		// look must load unchanged along with its data.
		assertEquals(level.getBlockState(JAR), jar.getBlockState(), "the jar's look");
		PurifyingSaltBlockEntity salt = (PurifyingSaltBlockEntity) level.getBlockEntity(SALT);
		assertEquals(placedLife, salt.expiresAt() - level.getGameTime(), "the salt's remaining life");
	}

	/**
	 * The player crosses into the realm through the gate at x 40. After the restart both links
	 * must still exist, and the return ofuda must send the player back to that gate.
	 */
	@Test
	void linkedGatesAndAReturnOriginSurviveARestart() {
		TestWorld test = new TestWorld(world);
		ServerLevel overworld = GateTest.torii(test, 0);
		GateTest.open(test, overworld, 0);
		GateTest.torii(test, 40);
		ServerPlayer player = GateTest.open(test, overworld, 40);
		// Setting the player at x 40.5 makes the walk north enter the second torii rather than the
		// one at x 0.
		player.setPos(40.5, 64, 1.5);
		GateTest.walkNorth(test, player);
		UUID id = player.getUUID();
		test.server.stopServer();

		TestWorld restarted = new TestWorld(world);
		overworld = restarted.server.overworld();
		ServerLevel realm = restarted.server.getLevel(Torii.REALM);
		assertEquals(2, GateLinks.get(restarted.server).pairs().size());
		// The same UUID rejoins in the realm at 4.5, 71, 4.5, nearer the x 0 gate, so arriving at
		// 40.5 shows that the saved origin decides the return.
		player = restarted.rejoin(id, realm, 4.5, 71, 4.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.RETURN_OFUDA));
		TestWorld.use(player);
		assertSame(overworld, player.level());
		assertEquals(new Vec3(40.5, 64, 1.5), player.position(), "back at the gate entered by, not the nearer one");

		// Walking north again from the overworld gate tests the link itself: the player lands at
		// the same x and z, 40.5 and 1.5, at y 71 in the realm.
		GateTest.walkNorth(restarted, player);
		assertSame(realm, player.level(), "the gate still carries the player across");
		assertEquals(new Vec3(40.5, 71, 1.5), player.position());
		assertFalse(player.getOverlayMessages().stream().anyMatch(m -> m.getString().contains("gate_")));
	}

	/**
	 * The village is generated and aged with the old roof and banner on the first server, so the
	 * repair can only come when the second server loads those chunks.
	 */
	@Test
	void aFoxVillageIsRepairedWhenItsChunksLoadAfterARestart() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = StructuresTest.ground(test, false, false);
		StructureStart start = level.generateStructure(StructuresTest.structure("fox_village"), StructuresTest.CHUNK);
		BlockPos home = StructuresTest.origin(start, 0);
		BlockPos store = StructuresTest.origin(start, 1);
		StructuresTest.ageVillage(level, home, store);
		test.server.stopServer();

		TestWorld restarted = new TestWorld(world);
		level = restarted.server.overworld();
		BoundingBox box = start.getBoundingBox();
		// >> 4 turns block coordinates into chunk coordinates and rounds negative ones down (-1
		// gives chunk -1), so every chunk the structure's box touches is loaded.
		for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
			for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) level.getChunk(cx, cz);
		}
		// One tick after the loads is enough for the repaired blocks to be in place.
		restarted.tick(1);
		assertEquals(Blocks.DARK_OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST),
				level.getBlockState(home.offset(1, 6, 4)), "the roof at the saved template position");
		assertEquals(8, level.getBlockState(store.offset(3, 2, 0)).getValue(BannerBlock.ROTATION), "the store's FoxHouse key");
	}
}
