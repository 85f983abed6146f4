/*
 * Spawns a Hyakume in the Torii realm on a stone floor, with a player three blocks east of it.
 * After 40 idle ticks its eyes must be shut and the player unhurt. The player then strikes it, and
 * the test waits for it to fight back.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The Hyakume keeps its eyes shut until hurt, then opens them on its attacker and hits back.
class HyakumeTest {
	@TempDir
	Path world;

	@Test
	void hurtByAPlayerItOpensItsEyesAndHitsBack() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		TestWorld.fill(realm, new BlockPos(-16, 63, -16), new BlockPos(16, 63, 16), Blocks.STONE.defaultBlockState());
		ServerPlayer player = test.join(realm, 3.5, 64, 0.5);
		Hyakume hyakume = TestWorld.spawn(realm, Yokai.HYAKUME, 0.5, 64, 0.5);
		test.tick(40);
		assertFalse(hyakume.eyesOpen(), "no target, eyes closed");
		assertTrue(player.getHealth() == player.getMaxHealth(), "a Hyakume left alone does not attack");

		player.attack(hyakume);
		// Advances one tick at a time and stops as soon as the player loses health, with a limit
		// of 200 ticks, so the assertions run right after the first hit back instead of after a
		// fixed delay.
		for (int i = 0; i < 200 && player.getHealth() == player.getMaxHealth(); i++) test.tick(1);
		assertSame(player, hyakume.getTarget());
		assertTrue(hyakume.eyesOpen());
		assertTrue(player.getHealth() < player.getMaxHealth(), "it hit back");
	}
}
