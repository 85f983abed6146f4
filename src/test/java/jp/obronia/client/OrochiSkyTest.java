/*
 * sky builds a client level for the given dimension, ticks it 30,000 times, extracts that level's
 * sky into the caller's SkyRenderState and renders it, then returns the first moon the renderer
 * recorded. The test compares the arena's moon size, angle and phase with the overworld's.
 */
package jp.obronia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import jp.obronia.OrochiArena;
import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.MoonPhase;
import org.junit.jupiter.api.Test;

// The Orochi arena's sky has a full, large moon at angle 0 (OrochiSkyMixin); other skies are untouched.
class OrochiSkyTest {
	private static SkyRenderer.Moon sky(ResourceKey<Level> dimension, SkyRenderState state) {
		// This is called on every use, before any client class is built.
		Knot.initialize();
		ClientLevel level = new ClientLevel(dimension, new RegistryAccess());
		// The overworld's expected angle of π/2 and its waning gibbous phase hold for this fixed
		// tick count.
		for (int i = 0; i < 30000; i++) level.tick();
		SkyRenderer sky = new SkyRenderer();
		sky.extractRenderState(level, 0f, new Camera(), state);
		sky.renderSky(state, null, new PoseStack());
		return sky.moons.getFirst();
	}

	@Test
	void arenaMoonIsFullStraightUpAndLarge() {
		SkyRenderState arena = new SkyRenderState();
		assertEquals(34f, sky(OrochiArena.DIM, arena).size());
		assertEquals(0f, arena.moonAngle);
		assertEquals(MoonPhase.FULL_MOON, arena.moonPhase);
		SkyRenderState overworld = new SkyRenderState();
		assertEquals(20f, sky(Level.OVERWORLD, overworld).size());
		assertEquals((float) (Math.PI / 2), overworld.moonAngle, 1e-4);
		assertEquals(MoonPhase.WANING_GIBBOUS, overworld.moonPhase);
	}
}
