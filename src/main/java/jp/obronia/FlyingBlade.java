/*
 * A gravity-free blade owned by an Otakemaru that hovers in place for a countdown and then flies
 * straight at a stored aim point. launchAt sets the aim and the countdown. On the server, tick
 * runs the hover-then-launch logic before the base movement. The aim, countdown and launched flag
 * are saved, so a reloaded blade resumes the same phase.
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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FlyingBlade extends ThrowableItemProjectile {

    private Vec3 aim = Vec3.ZERO;
    /**
     * Ticks left before launch, defaulting to 25 when launchAt is never called.
     */
    private int waiting = 25;
    private boolean launched;

    public FlyingBlade(EntityType<? extends FlyingBlade> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public FlyingBlade(Level level, Otakemaru shooter) {
        super(Otake.BLADE, shooter, level, new ItemStack(Otake.KENMYOREN));
        setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        return Otake.KENMYOREN;
    }

    public void launchAt(Vec3 target, int waiting) {
        this.aim = target;
        this.waiting = waiting;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Oni and Kooni are passed through, and every other entity falls back to the base rule.
        return !(entity instanceof Oni) && !(entity instanceof Kooni) && super.canHitEntity(entity);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (level() instanceof ServerLevel serverLevel && result.getEntity() instanceof LivingEntity livingEntity) {
            livingEntity.hurtServer(serverLevel, damageSources().thrown(this, getOwner()), 6F);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide()) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putDouble("AimX", aim.x);
        output.putDouble("AimY", aim.y);
        output.putDouble("AimZ", aim.z);
        output.putInt("Waiting", waiting);
        output.putBoolean("Launched", launched);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing aim components fall back to the blade's current position, and the countdown is
        // clamped to 0 through 80 ticks.
        aim = new Vec3(input.getDoubleOr("AimX", getX()), input.getDoubleOr("AimY", getY()), input.getDoubleOr("AimZ", getZ()));
        waiting = Math.clamp(input.getIntOr("Waiting", 25), 0, 80);
        launched = input.getBooleanOr("Launched", false);
    }

    @Override
    public void tick() {
        if (!level().isClientSide()) {
            // A blade whose owner is not a living Otakemaru, including when getOwner() returns
            // null, is removed at once.
            if (!(getOwner() instanceof Otakemaru owner) || !owner.isAlive()) {
                discard();
                return;
            }
            if (!launched) {
                setDeltaMovement(Vec3.ZERO);
                // The countdown drops by one each tick. Starting from 25, it emits crit particles
                // at 20, 15, 10 and 5, then at 0 launches toward the aim at 1.15 blocks per tick.
                if (--waiting <= 0) {
                    launched = true;
                    setDeltaMovement(aim.subtract(position()).normalize().scale(1.15D));
                } else if (waiting % 5 == 0) {
                    ((ServerLevel) level()).sendParticles(ParticleTypes.CRIT, getX(), getY(), getZ(), 2, 0.2D, 0.2D, 0.2D, 0.0D);
                }
            }
            // tickCount includes the hover time, so a blade exists for at most 140 ticks in total.
            if (tickCount > 140) {
                discard();
                return;
            }
        }
        // Runs after the server logic, so a velocity set this tick drives this tick's movement and
        // hit checks.
        super.tick();
    }
}
