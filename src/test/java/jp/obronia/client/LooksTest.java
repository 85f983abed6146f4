/*
 * Each test spawns one mob in a fresh TestWorld, changes its state through the mob's methods,
 * saved data, a player's attack or server ticks, and draws it with a new EntityRenderDispatcher.
 * Only the first submitted node is read: part walks its model tree by slash-separated child names,
 * shown also needs every part on that walk to be visible, and texture gives the render type's
 * texture path.
 */
package jp.obronia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.mojang.blaze3d.vertex.PoseStack;

import jp.obronia.FoxVillager;
import jp.obronia.Hyakume;
import jp.obronia.Kappa;
import jp.obronia.Kyubi;
import jp.obronia.KyubiContent;
import jp.obronia.ShutenDoji;
import jp.obronia.Tanuki;
import jp.obronia.TestWorld;
import jp.obronia.Yokai;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.JsonValueInput;
import net.minecraft.world.level.storage.JsonValueOutput;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// What an entity's state makes its renderer draw: parts shown or hidden, poses and textures.
class LooksTest {
	/**
	 * JUnit makes a new empty folder for each test, and start uses it as the world's save folder.
	 */
	@TempDir
	Path world;
	private TestWorld test;
	private ServerLevel level;
	private EntityRenderDispatcher dispatcher;

	@BeforeEach
	void start() {
		test = new TestWorld(world);
		level = test.server.overworld();
		dispatcher = new EntityRenderDispatcher();
	}

	private <T extends Entity> T spawn(EntityType<T> type) {
		return TestWorld.spawn(level, type, 0.5, 64, 0.5);
	}

	// Renders the entity as a frame would and returns its model submission.
	private SubmitNodeStorage.Node draw(Entity entity) {
		SubmitNodeStorage nodes = new SubmitNodeStorage();
		dispatcher.submit(entity, 0f, new PoseStack(), nodes, new CameraRenderState());
		// Only the first node is read, and getFirst throws NoSuchElementException when nothing was
		// submitted.
		return nodes.nodes.getFirst();
	}

	private static ModelPart part(SubmitNodeStorage.Node node, String path) {
		ModelPart part = node.model().root();
		// For "upper/head/dish" this walks root, upper, head and dish and returns dish, whatever
		// the visibility along the way.
		for (String name : path.split("/")) part = part.getChild(name);
		return part;
	}

	// A part is drawn when it and all its ancestors are visible.
	private static boolean shown(SubmitNodeStorage.Node node, String path) {
		ModelPart part = node.model().root();
		for (String name : path.split("/")) {
			part = part.getChild(name);
			// The root itself is not checked, and the walk stops at the first hidden part, so a
			// hidden head hides all of its children.
			if (!part.visible) return false;
		}
		return true;
	}

	private static String texture(SubmitNodeStorage.Node node) {
		return node.renderType().texture().getPath();
	}

	@Test
	void kappaDishWaterHiddenWhenDry() {
		Kappa wet = spawn(Yokai.KAPPA);
		assertTrue(shown(draw(wet), "upper/head/dish/water"));
		JsonValueOutput saved = new JsonValueOutput();
		// A wet kappa's save, with DishDry set true, is loaded into a fresh kappa, so the dryness
		// comes in only through load.
		wet.saveWithoutId(saved);
		saved.json().addProperty("DishDry", true);
		Kappa dry = Yokai.KAPPA.create(level, EntitySpawnReason.TRIGGERED);
		dry.load(new JsonValueInput(saved.json()));
		SubmitNodeStorage.Node node = draw(dry);
		assertFalse(shown(node, "upper/head/dish/water"));
		// The dish stays visible, so drying hides only the water child and not its parent.
		assertTrue(shown(node, "upper/head/dish"));
	}

	@Test
	void tanukiShowsItsDisguiseUntilHit() {
		Tanuki tanuki = spawn(Yokai.TANUKI);
		tanuki.setDisguise(2);
		SubmitNodeStorage.Node node = draw(tanuki);
		assertTrue(shown(node, "disguise_2"));
		assertFalse(shown(node, "disguise_0") || shown(node, "disguise_1") || shown(node, "disguise_3") || shown(node, "animal"));
		ServerPlayer player = test.join(level, 2.5, 64, 0.5);
		player.attack(tanuki);
		// No tick runs between the attack and this draw, so the hit itself must switch the model
		// to the animal.
		node = draw(tanuki);
		assertTrue(shown(node, "animal"));
		assertFalse(shown(node, "disguise_2"));
	}

	@Test
	void kyubiHumanThenFox() {
		Kyubi kyubi = spawn(KyubiContent.BOSS);
		SubmitNodeStorage.Node node = draw(kyubi);
		assertTrue(shown(node, "human") && !shown(node, "fox"));
		kyubi.reveal();
		node = draw(kyubi);
		assertTrue(shown(node, "fox") && !shown(node, "human"));
	}

	@Test
	void foxVillagerRoleTextureAndAppearance() {
		FoxVillager fox = spawn(Yokai.FOX_VILLAGER);
		// Both arguments change together, from 2, 2 to 1, 1, so this does not show which one picks
		// the texture and which one sets the ears and tail.
		fox.configure(2, 2);
		SubmitNodeStorage.Node node = draw(fox);
		assertEquals("textures/entity/fox_villager_2.png", texture(node));
		assertFalse(shown(node, "head/left_ear"));
		assertTrue(shown(node, "tail"));
		fox.configure(1, 1);
		node = draw(fox);
		assertEquals("textures/entity/fox_villager_1.png", texture(node));
		assertTrue(shown(node, "head/left_ear"));
		assertFalse(shown(node, "tail"));
	}

	@Test
	void shutenSitsUntilWoken() {
		ShutenDoji shuten = spawn(Yokai.SHUTEN);
		SubmitNodeStorage.Node node = draw(shuten);
		assertEquals(-1.5f, part(node, "left_leg").xRot);
		assertEquals(19.46f, part(node, "left_leg").y, 1e-4);
		shuten.wake();
		node = draw(shuten);
		// xRot only has to differ from -1.5 at all, while y must move more than 1e-4 away from
		// 19.46.
		assertNotEquals(-1.5f, part(node, "left_leg").xRot);
		assertNotEquals(19.46f, part(node, "left_leg").y, 1e-4);
	}

	@Test
	void hyakumeOpensItsEyesTurnsItsHeadAndSwingsAtATarget() {
		Hyakume hyakume = spawn(Yokai.HYAKUME);
		assertEquals("textures/entity/hyakume_closed.png", texture(draw(hyakume)));
		ServerPlayer player = test.join(level, 1.5, 64, 0.5);
		player.attack(hyakume);
		test.tick(1);
		assertEquals("textures/entity/hyakume_open.png", texture(draw(hyakume)));

		hyakume.setYHeadRot(hyakume.yBodyRot + 45.0F);
		// A head turned 45 degrees past the body is expected as 45 × π / 180 ≈ 0.7854 radians of
		// head yRot, with no tick in between.
		assertEquals((float) Math.toRadians(45.0), part(draw(hyakume), "head").yRot, 1e-4, "the head turns where it looks");
		test.tick(4);
		assertTrue(player.getHealth() < player.getMaxHealth(), "a melee hit");
		SubmitNodeStorage.Node node = draw(hyakume);
		// The two arms' xRot are summed, so the check holds however the swing is shared between
		// them.
		assertTrue(part(node, "right_arm").xRot + part(node, "left_arm").xRot < -1.0F, "its arm swings in the hit");
	}
}
