/*
 * Each case spawns an Orochi body at the origin of a fresh overworld and compares what its large
 * bounding box would allow with what actually gets hit. Ray checks go through ProjectileUtil,
 * swing checks through ServerPlayer.startAttack, and both must miss where the box is crossed but
 * no coil lies.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Hits on the Orochi follow its shaped body, not its large box (OrochiHitMixin -> OrochiCollision).
class OrochiHitTest {
	@TempDir
	Path world;

	/**
	 * Casts with a null shooter and accepts every entity; the search box is the segment's bounds
	 * grown by one block, and null comes back when nothing is hit.
	 */
	private static EntityHitResult shoot(ServerLevel level, Vec3 from, Vec3 to) {
		return ProjectileUtil.getEntityHitResult(level, null, from, to, new AABB(from, to).inflate(1), e -> true);
	}

	@Test
	void raysHitOnlyTheShapedBody() {
		ServerLevel level = new TestWorld(world).server.overworld();
		Orochi orochi = TestWorld.spawn(level, OrochiContent.BODY, 0, 64, 0);
		// A ray at y 64.5 that runs the whole width of the box.
		Vec3 low = new Vec3(-40, 64.5, 0), lowEnd = new Vec3(40, 64.5, 0);
		assertTrue(orochi.getBoundingBox().clip(low, lowEnd).isPresent(), "the low ray crosses the box");
		assertNull(shoot(level, low, lowEnd));
		// The many-hit variant, with a 0.3 margin, must also find nothing along the low ray.
		assertTrue(ProjectileUtil.getManyEntityHitResult(level, null, low, lowEnd, new AABB(low, lowEnd).inflate(1), e -> true, 0.3F).isEmpty());
		EntityHitResult hit = shoot(level, new Vec3(-40, 72, 0), new Vec3(40, 72, 0));
		assertSame(orochi, hit.getEntity());
		// The ray at y 72 must hit at x = -23 within one block.
		assertEquals(-23, hit.getLocation().x, 1.0, "hit where the coil is, well inside the box");
	}

	@Test
	void aPlayersSwingHitsOnlyTheShapedBodyAndHeads() {
		TestWorld test = new TestWorld(world);
		ServerLevel level = test.server.overworld();
		Orochi orochi = TestWorld.spawn(level, OrochiContent.BODY, 0, 64, 0);
		OrochiHead head = TestWorld.spawn(level, OrochiContent.HEAD, 0, 64, 40);
		ServerPlayer player = test.join(level, -12, 64, 0);
		// Yaw -90 faces +x, from x -12 toward the body's centre.
		player.setYRot(-90.0F);
		assertTrue(orochi.getBoundingBox().contains(player.getEyePosition()), "the look starts inside the box");
		// false means startAttack found no target in reach.
		assertFalse(player.startAttack(), "no coil within reach");

		// 3.5 blocks west of the head spawned at (0, 64, 40).
		player.teleportTo(-3.5, 64, 40);
		assertTrue(player.startAttack());
		assertTrue(head.getHealth() < head.getMaxHealth(), "the swing hurt the head");
	}
}
