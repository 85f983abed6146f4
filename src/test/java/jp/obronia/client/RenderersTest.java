/*
 * The first test bakes every registered model layer, builds an EntityRenderDispatcher and checks
 * that each entity type in the obronia namespace has a renderer provider. The second spawns an
 * Orochi in a TestWorld and inspects the single node its renderer submits: no model, the Orochi
 * texture, and vertices read in groups of 24. The third bakes the head layer into an OrochiModel,
 * gathers every polygon under face/skull and compares texture rows across each polygon's corners.
 */
package jp.obronia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import jp.obronia.Orochi;
import jp.obronia.OrochiContent;
import jp.obronia.TestWorld;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The client entrypoint gives every mod entity a renderer, and every layer and renderer builds.
// The Orochi is drawn as its smooth meshes, not as the placeholder cubes its layer declares, textured along them.
class RenderersTest {
	/**
	 * Only the Orochi-spawning test uses this folder, as its world save.
	 */
	@TempDir
	Path world;

	@Test
	void everyLayerBakesAndEveryRendererBuilds() {
		Knot.initialize();
		EntityRendererProvider.Context context = new EntityRendererProvider.Context();
		// Each layer must bake to more than one part, and the layer's name is the failure message.
		ModelLayerRegistry.layers().keySet().forEach(layer -> assertTrue(context.bakeLayer(layer).getAllParts().size() > 1, layer.toString()));
		new EntityRenderDispatcher(); // builds every registered renderer, baking the layers it names
		List<EntityType<?>> mine = new ArrayList<>();
		for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE)
			if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("obronia")) mine.add(type);
		// Requiring at least 21 types keeps the next check from passing when the scan finds few or
		// none.
		assertTrue(mine.size() > 20);
		mine.forEach(type -> assertNotNull(EntityRendererRegistry.renderers().get(type), type.toString()));
	}

	@Test
	void orochiSubmitsItsMeshesInPlaceOfCubes() {
		ServerLevel level = new TestWorld(world).server.overworld();
		Orochi orochi = TestWorld.spawn(level, OrochiContent.BODY, 0.5, 64, 0.5);
		SubmitNodeStorage nodes = new SubmitNodeStorage();
		new EntityRenderDispatcher().submit(orochi, 0f, new PoseStack(), nodes, new CameraRenderState());
		assertEquals(1, nodes.nodes.size());
		SubmitNodeStorage.Node surface = nodes.nodes.getFirst();
		assertNull(surface.model(), "no cube model submitted");
		assertEquals("textures/entity/orochi.png", surface.renderType().texture().getPath());
		// Indexes 3 and 4 of each vertex are read as u and v, normalised to the texture size.
		List<float[]> vertices = surface.vertices();
		assertFalse(vertices.isEmpty());
		// Each placeholder is a 2x2x2 box at texture offset 0,0 of the 1024x512 sheet: none is left as such.
		for (int cube = 0; cube < vertices.size(); cube += 24) {
			// Each group of 24 vertices is one box, 6 faces of 4 corners, and Math.min keeps a
			// short last group in range. A 2x2x2 box unwraps to 2·(2+2) = 8 columns by 2+2 = 4
			// rows, so a group stays a placeholder only if every vertex in it has u ≤ 8/1024 and v
			// ≤ 4/512.
			boolean placeholder = true;
			for (float[] vertex : vertices.subList(cube, Math.min(cube + 24, vertices.size())))
				placeholder &= vertex[3] <= 8 / 1024f && vertex[4] <= 4 / 512f;
			assertFalse(placeholder, "cube " + cube / 24 + " still has its placeholder faces");
		}
	}

	@Test
	void orochiSkullTextureFollowsItsLatitudes() {
		Knot.initialize();
		OrochiModel model = new OrochiModel(new EntityRendererProvider.Context().bakeLayer(OrochiModel.HEAD), true);
		List<ModelPart.Polygon> patches = new ArrayList<>();
		model.root().getChild("face").getChild("skull").visit(new PoseStack(), (pose, path, index, cube) -> patches.addAll(List.of(cube.polygons)));
		assertFalse(patches.isEmpty());
		// Equal y means exact float equality, and every pair of corners in a patch is tried, so
		// one stray corner fails the test.
		for (ModelPart.Polygon patch : patches)
			for (ModelPart.Vertex a : patch.vertices())
				for (ModelPart.Vertex b : patch.vertices())
					if (a.y() == b.y()) assertEquals(a.v(), b.v(), "corners on one latitude share a texture row");
	}
}
