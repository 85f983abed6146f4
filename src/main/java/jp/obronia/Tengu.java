/*
 * Tengu is a mob that turns on whoever hurts it or disturbs a nearby shrine, then fights through
 * one Combat goal that mixes melee hits, wind blasts sent through YokaiWind.blow and short hops
 * into the air. Flight is a synced flag paired with no-gravity, and it is switched off on load and
 * whenever combat stops. Targets set by hurtServer, HurtByTargetGoal or disturbShrine let Combat
 * start, and stopping Combat clears the target again.
 */
package jp.obronia;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Tengu extends PathfinderMob {
	/**
	 * Changed only through flight(), so this synced flag and the no-gravity state always move
	 * together.
	 */
	private static final EntityDataAccessor<Boolean> FLIGHT = SynchedEntityData.defineId(Tengu.class, EntityDataSerializers.BOOLEAN);
	public Tengu(EntityType<? extends Tengu> type, Level level) { super(type, level); }
	public static AttributeSupplier.Builder attributes() { return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 40).add(Attributes.MOVEMENT_SPEED, 0.27).add(Attributes.FOLLOW_RANGE, 32).add(Attributes.ATTACK_DAMAGE, 5).add(Attributes.KNOCKBACK_RESISTANCE, 0.25); }
	@Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(FLIGHT, false); }
	/**
	 * Flight is not restored from the save, so a reloaded tengu starts grounded with gravity on.
	 */
	@Override protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); flight(false); }
	public boolean flying() { return entityData.get(FLIGHT); }
	private void flight(boolean enabled) { entityData.set(FLIGHT, enabled); setNoGravity(enabled); }
	/**
	 * Returning false means no fall ever hurts it, including the drop when a flight ends.
	 */
	@Override public boolean causeFallDamage(double distance, float multiplier, DamageSource source) { return false; }
	@Override protected void registerGoals() {
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(1, new Combat());
		goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.65));
		goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 12.0F));
		goalSelector.addGoal(4, new RandomLookAroundGoal(this));
		targetSelector.addGoal(0, new HurtByTargetGoal(this));
	}
	@Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		boolean hurt = super.hurtServer(level, source, amount);
		// This runs on every successful hit, so the latest living attacker replaces any earlier
		// target.
		if (hurt && isAlive() && source.getEntity() instanceof LivingEntity attacker && attacker != this && canAttack(attacker)) setTarget(attacker);
		return hurt;
	}
	public static void disturbShrine(ServerLevel level, BlockPos shrine, Player player) {
		for (Tengu tengu : level.getEntitiesOfClass(Tengu.class, new AABB(shrine).inflate(32.0, 16.0, 32.0))) {
			// The box only prefilters, and 1024 is 32 squared. A tengu in a box corner, 32 blocks
			// out on both horizontal axes and 16 up (about 48 blocks away), is skipped.
			if (!tengu.isAlive() || tengu.distanceToSqr(Vec3.atCenterOf(shrine)) > 1024.0 || !tengu.canAttack(player)) continue;
			// This records the player as the last attacker, as if the tengu had been hit, as well
			// as setting the target.
			tengu.setLastHurtByMob(player);
			tengu.setTarget(player);
		}
	}
	/**
	 * Each counter is a tick timer that counts down to zero. Zero means the action is ready, or
	 * for flightTime, that the tengu is not flying.
	 */
	private final class Combat extends Goal {
		int melee;
		int wind;
		int flightTime;
		int flightWait;
		double baseY;
		Combat() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
		@Override public boolean canUse() {
			LivingEntity target = getTarget();
			// 2304 is 48 squared, so combat ends once the target is more than 48 blocks away.
			return target != null && target.isAlive() && canAttack(target) && distanceToSqr(target) < 2304.0;
		}
		@Override public boolean canContinueToUse() { return canUse(); }
		@Override public boolean requiresUpdateEveryTick() { return true; }
		/**
		 * The first wind blast waits at least 40 ticks and the first flight at least 60, while
		 * melee keeps its leftover cooldown.
		 */
		@Override public void start() { wind = 40; flightWait = 60; }
		/**
		 * Clearing the target here means the tengu needs a new target before it fights again.
		 */
		@Override public void stop() { flightTime = 0; flight(false); getNavigation().stop(); setTarget(null); }
		@Override public void tick() {
			LivingEntity target = getTarget();
			if (target == null) return;
			getLookControl().setLookAt(target, 30.0F, 30.0F);
			if (melee > 0) melee--;
			if (wind > 0) wind--;
			if (flightWait > 0) flightWait--;
			double distance = distanceToSqr(target);
			// A wind blast fires within 10 blocks (100 squared) and then waits 90 ticks.
			if (wind == 0 && distance < 100.0 && hasLineOfSight(target)) {
				swingForAttack(InteractionHand.MAIN_HAND);
				YokaiWind.blow((ServerLevel) level(), Tengu.this, target.getBoundingBox().getCenter().subtract(getEyePosition()), 10.0, 0.9, 3.0F);
				wind = 90;
			}
			// Flight starts only from the ground, with the target between 4 and 20 blocks away (16
			// and 400 squared).
			if (flightTime == 0 && flightWait == 0 && onGround() && distance > 16.0 && distance < 400.0) {
				baseY = getY();
				flightTime = 60;
				flight(true);
				getNavigation().stop();
			}
			if (flightTime > 0) {
				flightTime--;
				Vec3 toward = target.position().subtract(position());
				double horizontal = Math.sqrt(toward.x * toward.x + toward.z * toward.z);
				// This climbs toward 1.6 above the takeoff height. At takeoff the gap is 1.6,
				// which is clamped to 0.18 per tick.
				double y = Mth.clamp(baseY + 1.6 - getY(), -0.15, 0.18);
				// The tengu moves 0.25 per tick toward the target, and within 3 blocks it hovers
				// in place.
				setDeltaMovement(horizontal > 3.0 ? new Vec3(toward.x / horizontal * 0.25, y, toward.z / horizontal * 0.25) : new Vec3(0.0, y, 0.0));
				// It lands after 60 ticks or when it hits a wall, then waits 180 ticks before it
				// can fly again.
				if (flightTime == 0 || horizontalCollision) { flightTime = 0; flight(false); flightWait = 180; }
			} else {
				getNavigation().moveTo(target, 1.1);
			}
			// Melee needs 3 blocks (9 squared) and also works in flight, with a 30-tick cooldown.
			if (distance < 9.0 && hasLineOfSight(target) && melee == 0) {
				swingForAttack(InteractionHand.MAIN_HAND);
				doHurtTarget((ServerLevel) level(), target);
				melee = 30;
			}
		}
	}
}
