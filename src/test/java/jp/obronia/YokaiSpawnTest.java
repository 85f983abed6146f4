/*
 * Puts six players on a half-flooded stone floor in the peaceful realm and lets natural spawning
 * run in rounds of 100 ticks, checking each mob once when first seen. Every mob must stand on dry
 * stone in the eastern half, and none may be of a hostile kind. Each Tofu-kozo or Nopperabo must
 * also face the players' spot. The loop runs at least 10 rounds, then stops once a Tofu-kozo has
 * appeared, up to 100 rounds.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YokaiSpawnTest {
	@TempDir
	Path world;

	@Test
	void realmSpawnsLandOnlyOnSolidGroundNoHostileKindsOnPeacefulAndTofuKozoFacesThePlayer() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		realm.setDifficulty(Difficulty.PEACEFUL);
		// Stone ground at y 79; the western half is flooded, so no valid ground there.
		TestWorld.fill(realm, new BlockPos(-60, 78, -60), new BlockPos(60, 79, 60), Blocks.STONE.defaultBlockState());
		// Water replaces the top layer for x below 0, leaving dry stone at y 79 only where x ≥ 0,
		// so a mob at y 80 must have x > 0.
		TestWorld.fill(realm, new BlockPos(-60, 79, -60), new BlockPos(-1, 79, 60), Blocks.WATER.defaultBlockState());
		// A party of players raises the spawn attempts per round (each kind rolls per player every 100 ticks).
		for (int i = 0; i < 6; i++)
			test.join(realm, 0.5, 80, 0.5);
		Set<Mob> seen = new HashSet<>();
		boolean tofuKozo = false;
		for (int round = 0; round < 100 && (round < 10 || !tofuKozo); round++) {
			test.tick(100);
			// seen::add is true only the first time a mob is added, so each mob is checked in the
			// round it first appears.
			for (Mob mob : realm.getEntitiesOfClass(Mob.class, new AABB(-100, 0, -100, 100, 200, 100), seen::add)) {
				assertTrue(mob.getY() == 80 && mob.getX() > 0
						&& realm.getBlockState(mob.blockPosition().below()).is(Blocks.STONE), mob + " on dry stone");
				assertFalse(mob instanceof Kooni || mob instanceof Oni || mob instanceof Kappa || mob instanceof Kamaitachi,
						mob + " is hostile");
				if (mob instanceof TofuKozo || mob instanceof Nopperabo) {
					tofuKozo |= mob instanceof TofuKozo;
					Vec3 toPlayer = new Vec3(0.5 - mob.getX(), 0, 0.5 - mob.getZ()).normalize();
					// A dot product above 0.99 allows about 8 degrees between its look and the
					// direction to the players.
					assertTrue(mob.getLookAngle().dot(toPlayer) > 0.99, mob + " faces the player");
				}
			}
		}
		assertTrue(tofuKozo, "a Tofu-kozo appeared in 10000 ticks");
	}
}
