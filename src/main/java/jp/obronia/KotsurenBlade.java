/*
 * A thrown blade that flies straight without gravity and damages the first living entity it
 * strikes, then flies back to its thrower and disappears. Outbound flight uses the parent
 * projectile's tick. Once RETURNING is set, after any hit or after 13 ticks, tick homes straight
 * to the owner's eyes at 1.6 blocks per tick. The flag is synced so clients run the same homing,
 * while removal is decided on the server. Age and flag are saved, and age is clamped on load.
 */
package jp.obronia;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class KotsurenBlade extends ThrowableItemProjectile {
	/**
	 * Synced to clients so their copy switches to homing movement too.
	 */
	private static final EntityDataAccessor<Boolean> RETURNING = SynchedEntityData.defineId(KotsurenBlade.class, EntityDataSerializers.BOOLEAN);
	/**
	 * Ticks since spawn or load; it is not synced, so each side counts its own.
	 */
	private int age;

	public KotsurenBlade(EntityType<? extends KotsurenBlade> type, Level level) {
		super(type, level);
		setNoGravity(true);
	}

	public KotsurenBlade(Level level, LivingEntity owner) {
		super(Otake.PLAYER_BLADE, owner, level, new ItemStack(Otake.KOTSUREN));
		setNoGravity(true);
	}

	@Override
	protected Item getDefaultItem() {
		return Otake.KOTSUREN;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder data) {
		super.defineSynchedData(data);
		data.define(RETURNING, false);
	}

	public boolean returning() {
		return entityData.get(RETURNING);
	}

	private void returnToOwner() {
		entityData.set(RETURNING, true);
		// Zeroing velocity stops outbound motion from carrying into the first return tick.
		setDeltaMovement(Vec3.ZERO);
	}

	@Override
	protected boolean canHitEntity(Entity target) {
		// A returning blade hits nothing, and it never hits its owner.
		return !returning() && target != getOwner() && super.canHitEntity(target);
	}

	@Override
	protected void onHit(HitResult result) {
		if (level().isClientSide() || returning()) {
			return;
		}

		if (result instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity living && level() instanceof ServerLevel server) {
			living.hurtServer(server, damageSources().thrown(this, getOwner()), 6.0F);
		}

		// Any hit, whether block or entity, turns the blade back; non-living entities take no
		// damage.
		returnToOwner();
	}

	@Override
	public void tick() {
		age++;
		final var owner = getOwner();
		// On the server the blade is removed if the owner is missing, dead or in another level, or
		// once age passes 80.
		if (!level().isClientSide() && (owner == null || !owner.isAlive() || owner.level() != level() || age > 80)) {
			discard();
			return;
		}

		if (!level().isClientSide() && !returning() && age >= 13) {
			returnToOwner();
		}

		if (returning()) {
			// Only baseTick runs, which skips the parent's movement and collision while returning.
			baseTick();
			if (owner == null) {
				return;
			}

			final var toOwner = owner.getEyePosition().subtract(position());
			// 2.56 is 1.6 squared, so the blade is removed within one step of the eyes; the client
			// only stops moving it.
			if (toOwner.lengthSqr() < 2.56D) {
				if (!level().isClientSide()) {
					discard();
				}
				return;
			}

			final var velocity = toOwner.normalize().scale(1.6D);
			setDeltaMovement(velocity);
			// Position is set directly without collision, so the returning blade passes through
			// blocks.
			setPos(position().add(velocity));
			return;
		}

		super.tick();
	}

	@Override
	public boolean canUsePortal(boolean allowPassengers) {
		return false;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("FlightAge", age);
		output.putBoolean("Returning", returning());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// The upper bound of 81 already exceeds the limit, so such a save is discarded on its
		// first tick.
		age = Math.clamp(input.getIntOr("FlightAge", 0), 0, 81);
		entityData.set(RETURNING, input.getBooleanOr("Returning", false));
	}
}
