package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Y13: Karakasa, Nopperabo and Tofu-kozo come from their spawn eggs and wander about.
class WanderersTest {
	@TempDir
	Path world;

	@Test
	void eachSpawnEggMakesAWandererThatMoves() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		TestWorld.fill(realm, new BlockPos(-24, 63, -24), new BlockPos(24, 63, 24), Blocks.GRASS_BLOCK.defaultBlockState());
		ServerPlayer player = test.join(realm, 20.5, 64, 20.5);
		for (var egg : List.of(Yokai.KARAKASA_EGG, Yokai.NOPPERABO_EGG, Yokai.TOFU_KOZO_EGG)) {
			player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(egg));
			TestWorld.useOn(player, new BlockPos(0, 63, 0), Direction.UP);
		}
		AABB spot = new AABB(new BlockPos(0, 64, 0));
		List<PathfinderMob> spawned = List.of(
				realm.getEntitiesOfClass(Karakasa.class, spot).getFirst(),
				realm.getEntitiesOfClass(Nopperabo.class, spot).getFirst(),
				realm.getEntitiesOfClass(TofuKozo.class, spot).getFirst());
		assertTrue(player.getMainHandItem().isEmpty(), "the egg is used up");
		test.tick(600);
		for (PathfinderMob mob : spawned) {
			assertTrue(mob.isAlive());
			assertEquals(64.0, mob.getY(), 1.0e-6, mob + " stays on the ground");
			assertTrue(mob.position().distanceTo(new Vec3(0.5, 64, 0.5)) > 1.0, mob + " wandered off its spawn spot");
		}
	}
}
