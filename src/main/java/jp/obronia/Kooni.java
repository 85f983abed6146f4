/*
 * A small monster whose whole behaviour is chosen by the int color fixed at construction. Color 0
 * fights in melee with slow, weak hits, color 1 lobs KooniStone projectiles, and color 2 never
 * takes a target and instead stays around the nearest player. Each goal checks color itself, so
 * all goals are registered for every Kooni and the unused ones never run. Health and damage are
 * pinned to tiny fixed values, and a successful hit by a player is passed on to Oni.protectKooni.
 */
package jp.obronia;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

public final class Kooni extends Monster implements RangedAttackMob {
	/**
	 * Only 0, 1 and 2 are tested; any other value keeps the targeting goals but gets no attack
	 * goal and no companion goal.
	 */
	private final int color;

	public Kooni(EntityType<? extends Kooni> type, Level level, int color) {
		super(type, level);
		this.color = color;
	}

	public int color() {
		return color;
	}

	public static AttributeSupplier.Builder attributes() {
		return Monster.createMonsterAttributes()
			.add(Attributes.MAX_HEALTH, 1.0D)
			.add(Attributes.MOVEMENT_SPEED, 0.23D)
			.add(Attributes.FOLLOW_RANGE, 16.0D)
			.add(Attributes.ATTACK_DAMAGE, 0.02D);
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(0, new FloatGoal(this));
		// attackDelay adds a second 60-tick gate on top of the parent's cooldown; an attack needs
		// both to be ready.
		goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0D, true) {
			private int attackDelay;

			@Override
			protected void resetAttackCooldown() {
				super.resetAttackCooldown();
				// Every swing restarts both counters, so consecutive melee hits are at least 60
				// ticks apart.
				this.attackDelay = 60;
			}

			@Override
			protected boolean isTimeToAttack() {
				return this.attackDelay == 0 && super.isTimeToAttack();
			}

			@Override
			protected int getAttackInterval() {
				return 60;
			}

			@Override
			public void tick() {
				// Counting down before super.tick lets the delay reach zero on the same tick the
				// parent checks isTimeToAttack.
				if (this.attackDelay > 0) {
					this.attackDelay--;
				}

				super.tick();
			}

			@Override
			public boolean canUse() {
				return color == 0 && super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return color == 0 && super.canContinueToUse();
			}
		});
		// Speed 1.0, an attack interval between 40 and 60 ticks, and a 12-block attack radius;
		// performRangedAttack below does the actual throw.
		goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0D, 40, 60, 12.0F) {
			@Override
			public boolean canUse() {
				return color == 1 && super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return color == 1 && super.canContinueToUse();
			}
		});
		// Shares priority 2 with the ranged goal, but the two color checks are exclusive, so they
		// never compete.
		goalSelector.addGoal(2, new WanderAroundPlayerGoal());
		goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8D));
		goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 6.0F));
		goalSelector.addGoal(5, new RandomLookAroundGoal(this));
		// With color 2 both target goals refuse, so that Kooni never gets a target and only the
		// companion goal drives it.
		targetSelector.addGoal(0, new HurtByTargetGoal(this) {
			@Override
			public boolean canUse() {
				return color != 2 && super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return color != 2 && super.canContinueToUse();
			}
		});
		targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true) {
			@Override
			public boolean canUse() {
				return color != 2 && super.canUse();
			}

			@Override
			public boolean canContinueToUse() {
				return color != 2 && super.canContinueToUse();
			}
		});
	}

	private final class WanderAroundPlayerGoal extends Goal {
		private Player companion;
		private int repath;

		WanderAroundPlayerGoal() {
			this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		private boolean validCompanion() {
			return companion != null
				&& companion.isAlive()
				&& !companion.isRemoved()
				&& !companion.isSpectator()
				&& distanceToSqr(companion) <= 4096.0D;
		}

		@Override
		public boolean canUse() {
			if (color != 2) {
				return false;
			}

			if (!validCompanion()) {
				// The search runs only when the current companion is invalid, so the Kooni stays
				// with the same player while it can.
				companion = level().getNearestPlayer(Kooni.this, 16.0D);
			}

			return validCompanion();
		}

		@Override
		public void start() {
			repath = 0;
			// Ticking at once issues the first path on the start tick instead of waiting a tick.
			tick();
		}

		@Override
		public boolean canContinueToUse() {
			return color == 2 && validCompanion();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			if (!validCompanion()) {
				return;
			}

			getLookControl().setLookAt(companion, 30.0F, 30.0F);

			if (repath > 0) {
				repath--;
			}

			// 9 is 3 squared. Beyond 3 blocks it chases at 1.25 speed and re-paths every 10 ticks,
			// or sooner if navigation finishes.
			if (distanceToSqr(companion) > 9.0D) {
				if (repath == 0 || getNavigation().isDone()) {
					getNavigation().moveTo(companion, 1.25D);
					repath = 10;
				}
				return;
			}

			// Within 3 blocks it only picks a new spot once the countdown is zero and the current
			// path is done.
			if (repath != 0 || !getNavigation().isDone()) {
				return;
			}

			// Up to 5 random points on a ring 1.5 to 3 blocks around the player; for example a
			// draw of 0.5 gives radius 2.25. The first reachable path is taken at 0.85 speed.
			for (int attempt = 0; attempt < 5; attempt++) {
				final var angle = random.nextDouble() * Math.PI * 2.0D;
				final var radius = 1.5D + random.nextDouble() * 1.5D;
				final var position = companion.position().add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
				final var path = getNavigation().createPath(BlockPos.containing(position), 0);
				if (path != null && path.canReach()) {
					getNavigation().moveTo(path, 0.85D);
					break;
				}
			}

			// Waits 20 to 40 ticks before the next wander, even if all five attempts failed.
			repath = 20 + random.nextInt(21);
		}

		@Override
		public void stop() {
			getNavigation().stop();
			repath = 0;
		}
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		final var hurt = super.hurtServer(level, source, damage);
		// Only damage that was actually applied and came from a player triggers the call.
		if (hurt && source.getEntity() instanceof Player player) {
			Oni.protectKooni(level, this, player);
		}
		return hurt;
	}

	public static float nuisanceDamage(LivingEntity target) {
		// Gives 0.02 only to targets with less than 20 armor and more than 1 health; for example a
		// target at exactly 1.0 health takes nothing.
		return target.getArmorValue() < 20 && !(target.getHealth() <= 1.0F) ? 0.02F : 0.0F;
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		// Returning false when no damage applies means no hit is counted for the melee goal.
		if (color != 0 || !(target instanceof LivingEntity living) || nuisanceDamage(living) == 0.0F) {
			return false;
		}

		// Looked up on every hit; getOrThrow throws if the damage type is not in the registry.
		final var type = ResourceKey.create(Registries.DAMAGE_TYPE, Obronia.id("kooni_melee"));
		return living.hurtServer(level, new DamageSource(level.registryAccess().getOrThrow(type), this), nuisanceDamage(living));
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Saved attribute values are overwritten on every load, and health is cut back to at most
		// 1.
		getAttribute(Attributes.MAX_HEALTH).setBaseValue(1.0D);
		getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(0.02D);
		setHealth(Math.min(getHealth(), 1.0F));
	}

	@Override
	public void performRangedAttack(LivingEntity target, float power) {
		// Runs only for color 1 on the server, and only against a living target.
		if (color != 1 || !(level() instanceof ServerLevel level) || !target.isAlive()) {
			return;
		}

		final var stone = new KooniStone(level, this);
		final var dx = target.getX() - getX();
		final var dz = target.getZ() - getZ();
		// Aims horizontally at the target and vertically at 45% of its height, plus 0.12 per block
		// of horizontal distance to arc the throw; at 10 blocks that adds 1.2. Speed is 1.15 with
		// an inaccuracy of 6.
		stone.shoot(dx, target.getY() + target.getBbHeight() * 0.45D - stone.getY() + Math.sqrt(dx * dx + dz * dz) * 0.12D, dz, 1.15F, 6.0F);
		level.addFreshEntity(stone);
		swingForAttack(InteractionHand.MAIN_HAND);
	}
}
