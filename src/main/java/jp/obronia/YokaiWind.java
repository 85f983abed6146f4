package jp.obronia;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// A gust of wind blown in a cone from an entity's eyes. Everything caught in it is
// hurt by the given damage and knocked back along the blow direction; the source
// itself is spared.
public final class YokaiWind {
	/**
	 * Hurts and knocks back every living thing within the radius and inside the cone
	 * around the given direction. Returns the count of entities hit.
	 */
	public static int blow(ServerLevel level, LivingEntity source, Vec3 direction, double radius,
			double strength, float damage) {
		Vec3 forward = direction.normalize();
		Vec3 from = source.getEyePosition();
		int swept = 0;
		AABB area = source.getBoundingBox().inflate(radius);
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area,
				candidate -> candidate != source && candidate.isAlive() && !candidate.isSpectator())) {
			// A Tengu's wind spares the Yuki-onna.
			if (source instanceof Tengu && entity instanceof YukiOnna) continue;
			// Creative and spectator players are unaffected.
			if (entity instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
			Vec3 to = entity.getBoundingBox().getCenter().subtract(from);
			double distance = to.length();
			if (distance > radius || distance < 0.01) continue;
			// Only within roughly 50 degrees of the blow direction.
			if (forward.dot(to.scale(1 / distance)) < 0.65) continue;
			// Blocks with a collision shape shelter from the wind.
			if (level.clip(new net.minecraft.world.level.ClipContext(from, entity.getBoundingBox().getCenter(),
					net.minecraft.world.level.ClipContext.Block.COLLIDER,
					net.minecraft.world.level.ClipContext.Fluid.NONE, source))
					.getType() != net.minecraft.world.phys.HitResult.Type.MISS) continue;
			DamageSource cause = source instanceof Player p
					? source.damageSources().playerAttack(p)
					: source.damageSources().mobAttack(source);
			if (damage > 0f) entity.hurtServer(level, cause, damage);
			double planar = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
			if (planar > 0.01) {
				// Knockback follows the horizontal blow direction, away from the source.
				entity.knockback(strength, -forward.x / planar, -forward.z / planar, cause, 0f);
			}
			swept++;
		}
		// A streak of cloud along the blow direction.
		for (int step = 1; step <= 6; step++) {
			Vec3 puff = from.add(forward.scale(radius * step / 6.0));
			level.sendParticles(ParticleTypes.CLOUD, puff.x, puff.y, puff.z, 3, 0.18, 0.18, 0.18, 0.015);
		}
		level.playSound(null, source.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
				SoundSource.HOSTILE, 0.45f, 1.2f);
		return swept;
	}
}
