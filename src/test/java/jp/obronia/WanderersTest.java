/*
 * Spawns one of each wanderer from its egg on the same block, inside a walled pen with a player at
 * its centre, then ticks 1200 times. For each mob it records the farthest distance from that block
 * and whether its head ever turned to face the player. The three arrays follow the order of
 * spawned. head holds the previous tick's yaw, so a real turn can be told apart from a head that
 * is merely held still.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Karakasa, Nopperabo and Tofu-kozo come from their spawn eggs, wander about and look at players.
class WanderersTest {
	@TempDir
	Path world;

	@Test
	void eachSpawnEggMakesAWandererThatMoves() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		TestWorld.fill(realm, new BlockPos(-8, 63, -8), new BlockPos(8, 63, 8), Blocks.GRASS_BLOCK.defaultBlockState());
		// A pen keeps them within the 8 blocks at which they notice the player in its middle.
		TestWorld.fill(realm, new BlockPos(-6, 64, -6), new BlockPos(6, 65, 6), Blocks.STONE.defaultBlockState());
		TestWorld.fill(realm, new BlockPos(-5, 64, -5), new BlockPos(5, 65, 5), Blocks.AIR.defaultBlockState());
		ServerPlayer player = test.join(realm, 0.5, 64, 0.5);
		for (var egg : List.of(Yokai.KARAKASA_EGG, Yokai.NOPPERABO_EGG, Yokai.TOFU_KOZO_EGG)) {
			player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(egg));
			TestWorld.useOn(player, new BlockPos(0, 63, 0), Direction.UP);
		}
		AABB spot = new AABB(new BlockPos(0, 64, 0));
		List<PathfinderMob> spawned = List.of(
				realm.getEntitiesOfClass(Karakasa.class, spot).getFirst(),
				realm.getEntitiesOfClass(Nopperabo.class, spot).getFirst(),
				realm.getEntitiesOfClass(TofuKozo.class, spot).getFirst());
		// Each egg stack held one, and the hand now holds only the last one, so this checks the
		// Tofu-kozo egg.
		assertTrue(player.getMainHandItem().isEmpty(), "the egg is used up");
		double[] farthest = new double[spawned.size()];
		boolean[] watched = new boolean[spawned.size()];
		float[] head = new float[spawned.size()];
		for (int t = 0; t < 1200; t++) {
			test.tick(1);
			for (int i = 0; i < farthest.length; i++) {
				PathfinderMob mob = spawned.get(i);
				farthest[i] = Math.max(farthest[i], mob.position().distanceTo(new Vec3(0.5, 64, 0.5)));
				// Yaw toward the player from the mob's previous-tick position: atan2 gives 90 for
				// a player due +z, and subtracting 90 turns that into yaw 0, the +z direction.
				double toPlayer = Math.toDegrees(Math.atan2(player.getZ() - mob.zo, player.getX() - mob.xo)) - 90.0;
				// The head turned this tick, and toward the player.
				watched[i] |= mob.yHeadRot != head[i] && Math.abs(Mth.wrapDegrees((float) (mob.yHeadRot - toPlayer))) < 0.5;
				// Saved so the next tick can tell whether the head moved.
				head[i] = mob.yHeadRot;
			}
		}
		for (int i = 0; i < farthest.length; i++) {
			assertTrue(spawned.get(i).isAlive());
			// Reaching more than 2 blocks from the spawn point within 1200 ticks counts as
			// wandering.
			assertTrue(farthest[i] > 2.0, spawned.get(i) + " wandered off its spawn spot");
			assertTrue(watched[i], spawned.get(i) + " looked at the player");
		}
	}
}
