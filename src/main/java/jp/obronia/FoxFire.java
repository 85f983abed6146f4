/*
 * A gravity-free fire orb, thrown by a living owner, that damages and ignites living targets and
 * disappears on any hit. It burns out after 60 ticks or when its owner is null or dead. Each
 * server tick it also leaves a soul-fire particle.
 */
package jp.obronia;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** Deals four damage and sets the target on fire for three seconds. */
public final class FoxFire extends ThrowableItemProjectile {

    public FoxFire(EntityType<? extends FoxFire> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public FoxFire(Level level, LivingEntity owner) {
        super(KyubiContent.FIRE, owner, level, new ItemStack(KyubiContent.ORB));
        setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        return KyubiContent.ORB;
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // An orb from a Kyubi passes through other Kyubi, so they cannot hit one another.
        if (getOwner() instanceof Kyubi && target instanceof Kyubi) {
            return false;
        }
        return super.canHitEntity(target);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // The base onHitEntity is not called, and the fire is applied only when hurtServer returns
        // true.
        if (level() instanceof ServerLevel serverLevel
                && result.getEntity() instanceof LivingEntity target
                && target.hurtServer(serverLevel, damageSources().thrown(this, getOwner()), 4F)) {
            target.igniteForSeconds(3F);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide()) {
            discard();
        }
    }

    /**
     * Portals never carry the orb.
     */
    @Override
    public boolean canUsePortal(boolean allowVehicles) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel serverLevel) {
            // The base tick runs first, so the orb moves and may hit something before this
            // lifetime and owner check can discard it.
            if (tickCount > 60 || getOwner() == null || !getOwner().isAlive()) {
                discard();
                return;
            }
            serverLevel.sendParticles(
                    ParticleTypes.SOUL_FIRE_FLAME,
                    getX(), getY(), getZ(),
                    1, 0.08D, 0.08D, 0.08D, 0D
            );
        }
    }
}
