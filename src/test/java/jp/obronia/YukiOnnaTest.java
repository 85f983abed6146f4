/*
 * Spawns a Yuki-onna on snow with three players 15 blocks south of her: one who stares, one in a
 * kimono and one wearing a carved pumpkin. The masked player stares for 40 ticks while the starer
 * looks away, and then the starer stares for 20. Later checks depend on her target and position
 * after these steps. The kimono player is moved beside the starer before the blizzard, so it can
 * reach both.
 */
package jp.obronia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The Yuki-onna turns on a player who stares at her face, blinks close and releases a blizzard
// that the yuki_kimono softens.
class YukiOnnaTest {
	@TempDir
	Path world;

	/**
	 * Yaw is atan2(-x, z), so a face straight along -z gives 180; pitch is negated because looking
	 * up is a negative x rotation.
	 */
	private static void lookAtFace(Player player, YukiOnna onna) {
		Vec3 to = onna.getEyePosition().subtract(player.getEyePosition());
		player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
		player.setXRot((float) -Math.toDegrees(Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
	}

	@Test
	void aStareMakesHerAttackAndTheKimonoSoftensTheBlizzard() {
		TestWorld test = new TestWorld(world);
		ServerLevel realm = test.server.getLevel(Torii.REALM);
		TestWorld.fill(realm, new BlockPos(-24, 63, -24), new BlockPos(24, 63, 24), Blocks.SNOW_BLOCK.defaultBlockState());
		YukiOnna onna = TestWorld.spawn(realm, Yokai.YUKI_ONNA, 0.5, 64, 0.5);
		ServerPlayer starer = test.join(realm, 0.5, 64, 15.5);
		ServerPlayer warm = test.join(realm, 1.5, 64, 15.5);
		warm.setItemSlot(EquipmentSlot.CHEST, new ItemStack(YokaiEquipment.YUKI_KIMONO));
		ServerPlayer masked = test.join(realm, -1.5, 64, 15.5);
		masked.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
		// Yaw 0 faces +z, away from her at z 0.5.
		starer.setYRot(0.0F);
		for (int i = 0; i < 40; i++) {
			// The look is set anew before every tick of the 40.
			lookAtFace(masked, onna);
			test.tick(1);
		}
		assertNull(onna.getTarget(), "looking away, or through a carved pumpkin, does not anger her");

		for (int i = 0; i < 20; i++) {
			lookAtFace(starer, onna);
			test.tick(1);
		}
		assertSame(starer, onna.getTarget(), "twenty ticks of staring");
		// Five ticks after the target is set, she must be within 8 blocks of a player who stood 15
		// away.
		test.tick(5);
		assertTrue(onna.distanceTo(starer) < 8.0, "she blinked close: " + onna.distanceTo(starer));

		warm.teleportTo(starer.getX() + 1.0, starer.getY(), starer.getZ());
		// Ticks until the starer's health first drops, at most 120, so the checks below see the
		// blizzard's first hit.
		for (int i = 0; i < 120 && starer.getHealth() == 20.0F; i++) test.tick(1);
		assertEquals(14.0F, starer.getHealth(), "the blizzard takes 6");
		assertTrue(starer.hasEffect(MobEffects.SLOWNESS));
		assertTrue(starer.getTicksFrozen() > 0);
		// The kimono wearer must already be at 17 when the starer first drops, so both are hit by
		// then.
		assertEquals(17.0F, warm.getHealth(), "3 through the kimono");
		assertFalse(warm.hasEffect(MobEffects.SLOWNESS));
		assertEquals(0, warm.getTicksFrozen());
	}
}
