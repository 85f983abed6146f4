package jp.obronia;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

// The Yuki-onna: a snow spirit that turns on any player who stares at her face for
// a second. She fights with a blizzard cone, blinks to spots around her target and
// ignores powder snow, freezing and fall damage.
public final class YukiOnna extends PathfinderMob {
	/** Ticks left before her blizzard is released; a wind-up starts at 40 (two seconds). */
	private static final EntityDataAccessor<Integer> WINDUP =
			SynchedEntityData.defineId(YukiOnna.class, EntityDataSerializers.INT);
	private static final double SPOT_RANGE = 24.0;

	private Player watcher;
	private int gazeTicks;

	public YukiOnna(EntityType<? extends YukiOnna> type, Level level) {
		super(type, level);
		setPathfindingMalus(PathType.POWDER_SNOW, 0f);
		getNavigation().setCanFloat(true);
	}

	public static AttributeSupplier.Builder attributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 30)
				.add(Attributes.MOVEMENT_SPEED, 0.3)
				.add(Attributes.FOLLOW_RANGE, SPOT_RANGE)
				// Steps up over one-block ledges without jumping
				.add(Attributes.STEP_HEIGHT, 1.25)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.15);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder data) {
		super.defineSynchedData(data);
		data.define(WINDUP, 0);
	}

	public int windup() {
		return entityData.get(WINDUP);
	}

	/** Immune to freezing. */
	@Override
	public boolean canFreeze() {
		return false;
	}

	/** Takes no fall damage. */
	@Override
	public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
		return false;
	}

	// Never hostile on peaceful, nor toward creative or spectator players.
	@Override
	public boolean canAttack(LivingEntity target) {
		if (level().getDifficulty() == Difficulty.PEACEFUL) return false;
		if (!super.canAttack(target)) return false;
		return !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(1, new Combat());
		goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.65));
		goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 12.0f));
		goalSelector.addGoal(4, new RandomLookAroundGoal(this));
		targetSelector.addGoal(0, new HurtByTargetGoal(this));
	}

	/**
	 * Whether the player is looking straight at her face with a clear line of sight.
	 * Gaze-disguise headgear such as a carved pumpkin prevents it.
	 */
	public boolean lookingAtFace(Player player) {
		if (!player.isAlive() || !canAttack(player)) return false;
		if (player.distanceToSqr(this) > SPOT_RANGE * SPOT_RANGE) return false;
		if (player.getItemBySlot(EquipmentSlot.HEAD).is(ItemTags.GAZE_DISGUISE_EQUIPMENT)) return false;
		Vec3 toFace = getEyePosition().subtract(player.getEyePosition());
		double distance = toFace.length();
		if (distance <= 0.01) return false;
		// The allowed deviation shrinks with distance.
		double tolerance = 0.025 / distance;
		return player.getViewVector(1f).dot(toFace.scale(1 / distance)) > 1.0 - tolerance
				&& player.hasLineOfSight(this);
	}

	@Override
	public void aiStep() {
		super.aiStep();
		if (level().isClientSide() || isNoAi()) return;

		// Already has a target: stop tracking gazes.
		if (getTarget() != null) {
			watcher = null;
			gazeTicks = 0;
			return;
		}

		Player seen = null;
		for (Player player : level().getEntitiesOfClass(Player.class,
				getBoundingBox().inflate(SPOT_RANGE), this::lookingAtFace)) {
			seen = player;
			break;
		}
		if (seen == null) {
			watcher = null;
			gazeTicks = 0;
			return;
		}

		// A different watcher restarts the count.
		if (watcher != seen) {
			watcher = seen;
			gazeTicks = 0;
		}
		gazeTicks++;
		// After 20 ticks of being stared at she attacks the watcher.
		if (gazeTicks >= 20) {
			setTarget(seen);
			watcher = null;
			gazeTicks = 0;
		}
	}

	/** Any attacker she is able to fight becomes her target. */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		boolean wasHurt = super.hurtServer(level, source, amount);
		if (wasHurt && isAlive() && source.getEntity() instanceof LivingEntity attacker
				&& canAttack(attacker)) {
			setTarget(attacker);
		}
		return wasHurt;
	}

	/** A saved base speed of 0.25 is raised to 0.3; wind-up and gaze state reset on load. */
	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null && Math.abs(speed.getBaseValue() - 0.25) < 1.0e-6) {
			speed.setBaseValue(0.3);
		}
		entityData.set(WINDUP, 0);
		watcher = null;
		gazeTicks = 0;
	}

	/**
	 * Hurts everything in front of her, or close beside her, with cold. Wearing a yuki
	 * kimono halves the damage and prevents slowness and freezing. Returns the number
	 * of entities hurt.
	 */
	public int blizzard(ServerLevel level, Vec3 direction) {
		Vec3 forward = direction.normalize();
		Vec3 from = getEyePosition();
		int frozen = 0;
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
				getBoundingBox().inflate(10.0),
				other -> other != this && !(other instanceof YukiOnna || other instanceof Tengu)
						&& other.isAlive() && !other.isSpectator())) {
			if (entity instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
			Vec3 to = entity.getBoundingBox().getCenter().subtract(from);
			double length = to.length();
			if (length > 10.0 || length < 0.01) continue;
			// Within 3.5 blocks she hits all around; farther away only inside the cone.
			if (length > 3.5 && forward.dot(to.scale(1 / length)) < 0.65) continue;
			// Blocks with a collision shape give cover.
			if (level.clip(new net.minecraft.world.level.ClipContext(from, entity.getBoundingBox().getCenter(),
					net.minecraft.world.level.ClipContext.Block.COLLIDER,
					net.minecraft.world.level.ClipContext.Fluid.NONE, this))
					.getType() != net.minecraft.world.phys.HitResult.Type.MISS) continue;
			boolean warmed = entity.getItemBySlot(EquipmentSlot.CHEST)
					.is(YokaiEquipment.YUKI_KIMONO);
			if (entity.hurtServer(level, damageSources().mobAttack(this), warmed ? 3f : 6f)) {
				if (!warmed) {
					entity.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 0), this);
					if (entity.canFreeze()) {
						entity.setTicksFrozen(Math.max(entity.getTicksFrozen(), 180));
					}
				}
				frozen++;
			}
		}
		// Snowflakes spreading wider with distance, stopping at the first block.
		for (int i = 1; i <= 8; i++) {
			Vec3 flake = from.add(forward.scale(i * 1.2));
			if (level.clip(new net.minecraft.world.level.ClipContext(from, flake,
					net.minecraft.world.level.ClipContext.Block.COLLIDER,
					net.minecraft.world.level.ClipContext.Fluid.NONE, this))
					.getType() != net.minecraft.world.phys.HitResult.Type.MISS) break;
			level.sendParticles(ParticleTypes.SNOWFLAKE, flake.x, flake.y, flake.z,
					4, 0.09 * i, 0.07 * i, 0.09 * i, 0.03);
		}
		level.playSound(null, blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
				SoundSource.HOSTILE, 0.35f, 0.7f);
		return frozen;
	}

	/**
	 * Tries up to 12 spots 4-7 blocks around the target, dropping each onto solid,
	 * dry ground no lower than 8 blocks below the target. Returns whether she teleported.
	 */
	public boolean blinkNearTarget(ServerLevel level, LivingEntity target) {
		if (target == null || !target.isAlive() || !canAttack(target)) return false;
		Vec3 from = position();
		for (int attempt = 0; attempt < 12; attempt++) {
			double angle = random.nextDouble() * Math.PI * 2.0;
			double range = 4.0 + random.nextDouble() * 3.0;
			double tx = target.getX() + Math.cos(angle) * range;
			double tz = target.getZ() + Math.sin(angle) * range;
			// Start six blocks above the target.
			net.minecraft.core.BlockPos.MutableBlockPos to =
					net.minecraft.core.BlockPos.containing(tx, target.getY() + 6.0, tz).mutable();
			if (!level.hasChunkAt(to)) continue;
			int cap = Math.max(level.getMinY() + 1, Mth.floor(target.getY()) - 8);
			// Scan down to the first solid block.
			while (to.getY() > cap && !level.getBlockState(to.below()).isSolidRender()) {
				to.move(net.minecraft.core.Direction.DOWN);
			}
			if (!level.getBlockState(to.below()).isSolidRender()
					|| !level.getBlockState(to.below()).getFluidState().isEmpty()) continue;
			if (randomTeleport(tx, to.getY(), tz, false,
					state -> !state.getFluidState().isEmpty()
							|| state.is(Blocks.POWDER_SNOW))) {
				getNavigation().stop();
				setDeltaMovement(Vec3.ZERO);
				level.sendParticles(ParticleTypes.SNOWFLAKE, from.x, from.y + 1.0, from.z,
						18, 0.4, 0.8, 0.4, 0.03);
				level.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY() + 1.0, getZ(),
						18, 0.4, 0.8, 0.4, 0.03);
				level.playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
						SoundSource.HOSTILE, 0.5f, 1.35f);
				return true;
			}
		}
		return false;
	}

	/**
	 * Chases the target, blinks near it when it is far or out of sight, and winds up a
	 * blizzard whenever the cooldown allows.
	 */
	private final class Combat extends Goal {
		/** Ticks until the next blizzard wind-up may start. */
		int cooldown;
		/** Ticks until she may blink again. */
		int blinkCooldown;
		/** Direction the blizzard is aimed; locked during the last 20 ticks of the wind-up. */
		Vec3 direction = Vec3.ZERO;

		Combat() {
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			LivingEntity target = YukiOnna.this.getTarget();
			return target != null && target.isAlive() && canAttack(target)
					&& distanceToSqr(target) < 32.0 * 32.0;
		}

		@Override
		public boolean canContinueToUse() {
			return canUse();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void start() {
			cooldown = 8;
			blinkCooldown = 0;
			entityData.set(WINDUP, 0);
		}

		@Override
		public void stop() {
			entityData.set(WINDUP, 0);
			getNavigation().stop();
			setTarget(null);
		}

		@Override
		public void tick() {
			LivingEntity target = YukiOnna.this.getTarget();
			if (target == null) return;

			int windup = windup();
			if (windup > 0) {
				if (windup > 20) {
					direction = target.getBoundingBox().getCenter()
							.subtract(getEyePosition()).normalize();
				}
				getNavigation().stop();
				Vec3 aim = getEyePosition().add(direction.scale(10.0));
				getLookControl().setLookAt(aim.x, aim.y, aim.z, 90f, 90f);
				// Snowflakes trace the aim line during the wind-up.
				if (windup % 5 == 0) {
					ServerLevel level = (ServerLevel) level();
					level.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getEyeY(), getZ(),
							3, 0.2, 0.15, 0.2, 0.005);
					for (int i = 2; i <= 8; i += 2) {
						Vec3 flake = getEyePosition().add(direction.scale(i));
						if (level.clip(new net.minecraft.world.level.ClipContext(
								getEyePosition(), flake,
								net.minecraft.world.level.ClipContext.Block.COLLIDER,
								net.minecraft.world.level.ClipContext.Fluid.NONE,
								YukiOnna.this))
								.getType() != net.minecraft.world.phys.HitResult.Type.MISS) {
							break;
						}
						level.sendParticles(ParticleTypes.SNOWFLAKE, flake.x, flake.y, flake.z,
								1, 0, 0, 0, 0);
					}
				}
				entityData.set(WINDUP, windup - 1);
				if (windup == 1) {
					blizzard((ServerLevel) level(), direction);
					// 5 seconds until the next wind-up.
					cooldown = 100;
					// Then she blinks to a new spot near the target.
					blinkNearTarget((ServerLevel) level(), target);
					blinkCooldown = 40;
				}
				return;
			}

			getLookControl().setLookAt(target, 30f, 30f);
			if (cooldown > 0) cooldown--;
			// Beyond 6 blocks or out of sight, she blinks close at most every 2 seconds.
			double distance = distanceToSqr(target);
			if (blinkCooldown > 0) blinkCooldown--;
			if (blinkCooldown == 0
					&& (distance > 36.0 || !hasLineOfSight(target))) {
				blinkNearTarget((ServerLevel) level(), target);
				blinkCooldown = 40;
				distance = distanceToSqr(target);
			}
			if (cooldown == 0 && distance <= 100.0 && hasLineOfSight(target)) {
				direction = target.getBoundingBox().getCenter()
						.subtract(getEyePosition()).normalize();
				entityData.set(WINDUP, 40);
				getNavigation().stop();
			} else if (distance > 36.0 || !hasLineOfSight(target)) {
				getNavigation().moveTo(target, 1.0);
			} else {
				getNavigation().stop();
			}
		}
	}
}
