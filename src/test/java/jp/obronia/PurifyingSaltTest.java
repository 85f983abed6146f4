/*
 * Places the salt on a stone floor, so the block stands at (0, 65, 0), and spawns mobs at known
 * horizontal distances from its centre (0.5, 0.5). One tick later it checks where each mob stands;
 * then, with the mobs removed, it ticks through LIFETIME to see the block go.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Purifying salt moves repelled mobs just outside its ring, leaves others, and removes itself.
class PurifyingSaltTest {
	@TempDir
	Path world;

	static Mob spawn(ServerLevel level, EntityType<? extends Mob> type, double x, double z) {
		// Every mob spawns at y 65, on top of the floor at y 64.
		return TestWorld.spawn(level, type, x, 65, z);
	}

	static double distance(Mob mob) {
		// Horizontal distance from the centre of the salt's column; height is ignored.
		return Math.hypot(mob.getX() - 0.5, mob.getZ() - 0.5);
	}

	@Test
	void repelsMonstersAndOniButLeavesATanukiThenWearsAway() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		TestWorld.fill(level, new BlockPos(-30, 64, -30), new BlockPos(30, 64, 30), Blocks.STONE.defaultBlockState());
		ServerPlayer player = test.join(level, 0.5, 65, 3.5);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Obronia.PURIFYING_SALT));
		TestWorld.useOn(player, new BlockPos(0, 64, 0), Direction.UP);
		BlockPos salt = new BlockPos(0, 65, 0);
		assertTrue(level.getBlockState(salt).is(Obronia.PURIFYING_SALT_BLOCK));
		// Start distances: spider 6, oni 10, tanuki 5, far spider 25.
		Mob spider = spawn(level, EntityTypes.SPIDER, 6.5, 0.5);
		Mob oni = spawn(level, Yokai.ONI, 0.5, -9.5);
		Mob tanuki = spawn(level, Yokai.TANUKI, -4.5, 0.5);
		Mob far = spawn(level, EntityTypes.SPIDER, 25.5, 0.5);
		test.tick(1);
		// After one tick the spider has gone from 6 to between 20 and 22.5 and the oni from z -9.5
		// to below -19, while the tanuki at 5 and the spider already at 25 stay put.
		assertTrue(distance(spider) > 20 && distance(spider) < 22.5, "spider at " + distance(spider));
		assertTrue(spider.getX() > 20, "pushed out along its own bearing");
		assertTrue(distance(oni) > 20 && oni.getZ() < -19, "oni at " + oni.position());
		assertEquals(5.0, distance(tanuki), 0.01);
		assertEquals(25.0, distance(far), 0.01);

		for (Mob mob : new Mob[] {spider, oni, tanuki, far}) mob.discard();
		// Counting the earlier tick, LIFETIME ticks have passed when the block is checked, and it
		// is still there; it is gone one tick later.
		test.tick((int) PurifyingSaltBlockEntity.LIFETIME - 1);
		assertTrue(level.getBlockState(salt).is(Obronia.PURIFYING_SALT_BLOCK));
		test.tick(1);
		assertTrue(level.getBlockState(salt).isAir(), "gone after its lifetime");
	}
}
