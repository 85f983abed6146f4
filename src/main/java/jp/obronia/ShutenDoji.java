/*
 * A hall boss that sits still until a damaging hit, or an arrow fired by a living non-oni
 * attacker, wakes him. Once awake, his Fight goal closes in, plants himself, counts down a synced
 * windup and then lands arc sweeps that alternate between narrow and wide. Two synced values drive
 * everything. SEATED picks the hitbox and gates targeting. WINDUP drives the goal's
 * telegraph-then-strike cycle. On the server, aiStep retries the hall decor restore until it
 * succeeds, pins him to the floor while he is seated, and keeps the boss bar's progress and
 * visibility current. Saves keep the seated flag and decor version, but drop any windup in
 * progress.
 */
package jp.obronia;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Shuten Doji: a hall boss that stays seated until struck, then fights with
 * telegraphed sweeps. His boss bar is only shown once he is awake.
 */
public final class ShutenDoji extends Oni {
    /** Decor version applied to his hall; the restore in aiStep retries until it reaches 1. */
    private int mansionDecorVersion;

    /** Seated until woken. */
    private static final EntityDataAccessor<Boolean> SEATED =
            net.minecraft.network.syncher.SynchedEntityData.defineId(ShutenDoji.class,
                    net.minecraft.network.syncher.EntityDataSerializers.BOOLEAN);

    /** Telegraph ticks remaining before the current sweep lands. */
    private static final EntityDataAccessor<Integer> WINDUP =
            net.minecraft.network.syncher.SynchedEntityData.defineId(ShutenDoji.class,
                    net.minecraft.network.syncher.EntityDataSerializers.INT);

    /**
     * Each instance has its own bar with a random id. Every tracking player is added to it, so
     * visibility alone decides whether they see it.
     */
    private final ServerBossEvent bar = new ServerBossEvent(UUID.randomUUID(),
            Component.translatable("entity.obronia.shuten_doji"),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

    public ShutenDoji(EntityType<? extends ShutenDoji> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        // Starts hidden because SEATED defaults to true; aiStep recomputes visibility every server
        // tick anyway.
        this.bar.setVisible(false);
    }

    /**
     * Extends the base Oni attributes. Full knockback resistance cancels knockback, and 0.34 is
     * the same speed that old saves are migrated to on load.
     */
    public static AttributeSupplier.Builder attributes() {
        return Oni.attributes()
                .add(Attributes.MAX_HEALTH, 100.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.STEP_HEIGHT, 1.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A freshly spawned boss is seated, so he stays passive until struck.
        builder.define(SEATED, true);
        builder.define(WINDUP, 0);
    }

    /** Records that the hall decor has been applied. */
    void mansionDecorated() {
        // Any value of 1 or more stops aiStep from calling MansionDecor.restore again.
        this.mansionDecorVersion = 1;
    }

    public boolean seated() {
        return this.entityData.get(SEATED);
    }

    public int windup() {
        return this.entityData.get(WINDUP);
    }

    /** Stands up, resizes and shows the boss bar. */
    public void wake() {
        // Writing SEATED also reaches clients through onSyncedDataUpdated, and refreshDimensions
        // applies the standing size on the server. Calling this while already awake just rewrites
        // the same values.
        this.entityData.set(SEATED, false);
        this.refreshDimensions();
        this.bar.setVisible(true);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Pose is ignored. The seated box is wide and low (9.6 by 7.0), while the standing box is
        // narrower and nearly twice as tall (6.3 by 13.5).
        return this.seated()
                ? EntityDimensions.fixed(9.6F, 7.0F).withEyeHeight(5.7F)
                : EntityDimensions.fixed(6.3F, 13.5F).withEyeHeight(11.8F);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        // Clients learn of SEATED changes only through this hook, so their hitbox follows the
        // server's.
        if (data == SEATED) this.refreshDimensions();
    }

    @Override
    public void setTarget(LivingEntity target) {
        // Seated, he takes no target until woken.
        if (target != null && this.seated()) return;
        // Clearing the target (null) is always allowed, which lets Fight.stop drop it even while
        // he is seated.
        super.setTarget(target);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Arrows other than tridents deal no damage, but still wake him against the shooter.
        if (source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.arrow.AbstractArrow
                && !(source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.arrow.ThrownTrident)) {
            // The shooter must be a living non-oni; arrows with no living owner neither wake him
            // nor set a target.
            if (source.getEntity() instanceof LivingEntity living && !(living instanceof Oni) && !(living instanceof Kooni)) {
                this.wake();
                this.setTarget(living);
            }
            // Returning false means the arrow did no damage.
            return false;
        }
        // wake must run before setTarget here, because setTarget refuses a non-null target while
        // he is seated. Failed hits and killing blows do not retarget him.
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && this.isAlive() && source.getEntity() instanceof LivingEntity living
                && !(living instanceof Oni) && !(living instanceof Kooni)) {
            this.wake();
            this.setTarget(living);
        }
        return hurt;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Players are only added or removed here, when tracking starts or stops; aiStep controls
        // what they see.
        this.bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bar.removePlayer(player);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The decor restore, pinning and bar updates all happen server-side only.
        if (!this.level().isClientSide()) {
            if (this.isHallGuard()) {
                BlockPos origin = this.mansionOrigin();
                // Retry the decor restore once a second until it succeeds.
                if (this.mansionDecorVersion < 1
                        && this.tickCount % 20 == 0
                        && MansionDecor.restore((ServerLevel) this.level(), origin)) {
                    this.mansionDecorated();
                }
                // While seated, pin him to the top of the block at the hall floor.
                if (this.seated()) {
                    // The floor block directly under his current x and z, at the hall's floor
                    // height.
                    BlockPos feet = new BlockPos(Mth.floor(this.getX()), this.hallFloor(), Mth.floor(this.getZ()));
                    VoxelShape shape = this.level().getBlockState(feet).getCollisionShape(this.level(), feet);
                    // Rests him on the top of that block's collision shape. For example, floor 64
                    // with a bottom slab gives 64.5, a full block gives 65, and an empty shape
                    // gives 64.
                    double top = this.hallFloor() + (shape.isEmpty() ? 0.0 : shape.max(net.minecraft.core.Direction.Axis.Y));
                    // Pins him only when the block beneath that floor block is solid. If the hall
                    // floor has been dug out, he is left to fall.
                    if (this.level().getBlockState(feet.below()).isSolidRender()) {
                        this.setPos(this.getX(), top, this.getZ());
                        // Zeroing velocity each tick stops gravity or pushes from building up
                        // while he is pinned.
                        this.setDeltaMovement(0.0, 0.0, 0.0);
                        this.setOnGround(true);
                    }
                }
            }
            // Progress is a health fraction, for example 40 of 100 gives 0.4.
            this.bar.setProgress(this.getHealth() / this.getMaxHealth());
            // Hidden while seated or dead.
            this.bar.setVisible(this.isAlive() && !this.seated());
        }
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Fight claims MOVE and LOOK, so the two look goals only run while
        // Fight is idle.
        this.goalSelector.addGoal(0, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
        this.goalSelector.addGoal(1, new Fight());
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        super.addAdditionalSaveData(output);
        // These keys must match the ones readAdditionalSaveData reads.
        output.putBoolean("ShutenSeated", this.seated());
        output.putInt("ShutenMansionDecor", this.mansionDecorVersion);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        super.readAdditionalSaveData(input);
        // Saves carrying the former base speed of 0.26 are raised to 0.34.
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        // Compares with a tolerance because the value is a double. Only a base of exactly 0.26 is
        // changed; any other custom speed is kept.
        if (speed != null && Math.abs(speed.getBaseValue() - 0.26) < 1.0e-6) {
            speed.setBaseValue(0.34);
        }
        // Saves without this key read 0, so the decor restore runs again.
        this.mansionDecorVersion = input.getIntOr("ShutenMansionDecor", 0);
        // A missing seated flag defaults to true, matching a fresh spawn.
        this.entityData.set(SEATED, input.getBooleanOr("ShutenSeated", true));
        // A sweep that was winding up at save time is dropped rather than resumed.
        this.entityData.set(WINDUP, 0);
        this.refreshDimensions();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // super is not called, so this single barrel is the only custom death drop.
        this.spawnAtLocation(level, new ItemStack(Obronia.YASHIORI_BARREL));
    }

    // =====================================================================
    // Attacks
    // =====================================================================

    /** Sweeps an arc in front of him (wider when wide) and returns how many entities were hit. */
    public int sweep(ServerLevel level, Vec3 dir, boolean wide) {
        // Works in the horizontal plane. A victim must be within reach horizontally and within 4
        // blocks vertically, in the arc or hugging his body on wide sweeps, and in clear view from
        // 1.2 above his feet.
        int hit = 0;
        Vec3 eye = this.position().add(0.0, 1.2, 0.0);
        Vec3 flat = new Vec3(dir.x, 0.0, dir.z).normalize();
        double reach = wide ? 16.0 : 10.0;
        // The query box is only a coarse prefilter; the exact circle test follows.
        for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(reach, 1.0, reach),
                e -> e != this && !(e instanceof Oni) && !(e instanceof Kooni)
                        && e.isAlive() && !e.isSpectator())) {
            // Victims outside his hall, or ones he may not attack, are skipped.
            if (!this.insideHall(other) || !this.canAttack(other)) continue;
            if (other instanceof Player player && (player.isCreative() || player.isSpectator())) continue;
            Vec3 delta = other.position().subtract(this.position());
            double dist = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
            // For example, an entity 12 blocks away is hit only by a wide sweep (reach 16), not by
            // a narrow one (reach 10).
            if (dist > reach || Math.abs(delta.y) > 4.0) continue;
            // A wide sweep catches anything standing around his body regardless of facing.
            net.minecraft.world.phys.AABB box = this.getBoundingBox();
            boolean enveloping = wide && other.getX() >= box.minX - 3.0 && other.getX() <= box.maxX + 3.0
                    && other.getZ() >= box.minZ - 3.0 && other.getZ() <= box.maxZ + 3.0;
            // Narrow sweeps hit the front half (dot product of at least 0). Wide sweeps accept a
            // dot product of at least -0.4, about 113.6 degrees to either side. A victim straight
            // beside him (dot 0) is hit by both; one 120 degrees off (dot -0.5) is missed. Victims
            // within 0.1 blocks skip the angle test, since their direction is undefined.
            if (!enveloping && dist > 0.1 && flat.dot(new Vec3(delta.x, 0.0, delta.z).normalize())
                    < (wide ? -0.4 : 0.0)) continue;
            // Blocks between him and the victim stop the hit.
            Vec3 target = other.getBoundingBox().getCenter();
            // Any block collider on the ray from his eye to the victim's centre blocks the hit;
            // fluids are ignored.
            if (level.clip(new net.minecraft.world.level.ClipContext(eye, target,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType()
                    != net.minecraft.world.phys.HitResult.Type.MISS) continue;
            // Damage is 22 for wide and 8 for narrow, halved when drunk; for example, a drunk wide
            // sweep deals 11. Knockback and the hit count only apply when the damage lands.
            if (other.hurtServer(level, this.damageSources().mobAttack(this),
                    (wide ? 22.0F : 8.0F) * (this.drunk() ? 0.5F : 1.0F))) {
                other.knockback(wide ? 1.4 : 0.5, -delta.x, -delta.z, this.damageSources().mobAttack(this), 0.0F);
                hit++;
            }
        }
        // The swing, sound and final arc play whether or not anything was hit.
        this.swingForAttack(net.minecraft.world.InteractionHand.MAIN_HAND);
        level.playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE, 1.1F, 0.55F);
        this.sweepVisual(level, dir, wide, false);
        return hit;
    }

    /** The sweep's arc in particles (telegraph or finale); wide sweeps also outline the area around his body. */
    public void sweepVisual(ServerLevel level, Vec3 dir, boolean wide, boolean telegraph) {
        // Draws the arc at the sweep's full reach, 1.2 above his feet. The half-angle matches the
        // sweep's own angle test: acos(-0.4) for wide and a right angle for narrow.
        double angle = Math.atan2(dir.z, dir.x);
        double range = wide ? 16.0 : 10.0;
        double half = wide ? Math.acos(-0.4) : Math.PI / 2.0;
        // Because the loop bound is inclusive, this gives 25 particles for a telegraph and 73 for
        // the finale.
        int steps = telegraph ? 24 : 72;
        net.minecraft.core.particles.SimpleParticleType particle =
                telegraph ? ParticleTypes.CRIT : ParticleTypes.SWEEP_ATTACK;
        for (int i = 0; i <= steps; i++) {
            double a = angle - half + 2.0 * half * i / steps;
            level.sendParticles(particle, this.getX() + Math.cos(a) * range, this.getY() + 1.2,
                    this.getZ() + Math.sin(a) * range, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // Outlines the band within 3 blocks of his box, which is the area a wide sweep hits
        // regardless of facing. That is 13 points per edge, and corner points are drawn twice.
        if (wide) {
            net.minecraft.world.phys.AABB box = this.getBoundingBox();
            double minX = box.minX - 3.0;
            double maxX = box.maxX + 3.0;
            double minZ = box.minZ - 3.0;
            double maxZ = box.maxZ + 3.0;
            for (int i = 0; i <= 12; i++) {
                double t = i / 12.0;
                double x = minX + (maxX - minX) * t;
                double z = minZ + (maxZ - minZ) * t;
                for (double[] p : new double[][] {{x, minZ}, {x, maxZ}, {minX, z}, {maxX, z}}) {
                    level.sendParticles(particle, p[0], this.getY() + 0.3, p[1], 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }
    }

    // =====================================================================

    /**
     * Everything he does once woken: closes to swing range, plants, telegraphs, and
     * executes, alternating normal and wide sweeps.
     */
    private final class Fight extends net.minecraft.world.entity.ai.goal.Goal {
        /**
         * A fresh goal waits 20 ticks before its first swing. attackNumber counts the sweeps
         * started so far, and every even-numbered one is wide.
         */
        int cooldown = 20;
        int attackNumber;
        boolean wide;
        Vec3 dir = Vec3.ZERO;

        Fight() {
            this.setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = ShutenDoji.this.getTarget();
            // canContinueToUse reuses this check, so the goal ends the moment he is seated again
            // or the target dies, leaves the hall or becomes unattackable.
            return !ShutenDoji.this.seated() && target != null && target.isAlive()
                    && ShutenDoji.this.insideHall(target) && ShutenDoji.this.canAttack(target);
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Without per-tick updates, the windup countdown would skip ticks.
            return true;
        }

        @Override
        public void stop() {
            // Cancels a half-telegraphed sweep and drops the target, so the next attacker must
            // provoke him again.
            ShutenDoji.this.entityData.set(WINDUP, 0);
            ShutenDoji.this.getNavigation().stop();
            ShutenDoji.this.setTarget(null);
        }

        @Override
        public void tick() {
            LivingEntity target = ShutenDoji.this.getTarget();
            if (target == null) return;
            // Three phases run in order: windup counting down, then cooldown, then either
            // approaching the target or starting the next sweep.
            int windup = ShutenDoji.this.windup();
            if (windup > 0) {
                // Show the telegraph every 5 ticks while standing still.
                if (windup % 5 == 0) ShutenDoji.this.sweepVisual(
                        (ServerLevel) ShutenDoji.this.level(), this.dir, this.wide, true);
                ShutenDoji.this.getNavigation().stop();
                ShutenDoji.this.entityData.set(WINDUP, windup - 1);
                // The sweep lands on the tick the windup reaches 0, using the direction fixed when
                // it started, so a target can step out of the arc. Cooldown is then 20 (narrow) or
                // 40 (wide) ticks, doubled when drunk.
                if (windup == 1) {
                    ShutenDoji.this.sweep((ServerLevel) ShutenDoji.this.level(), this.dir, this.wide);
                    this.cooldown = (this.wide ? 40 : 20) * (ShutenDoji.this.drunk() ? 2 : 1);
                }
                return;
            }
            ShutenDoji.this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (this.cooldown > 0) {
                this.cooldown--;
                ShutenDoji.this.getNavigation().stop();
                return;
            }
            double distance = ShutenDoji.this.distanceToSqr(target);
            // Uses the reach of the next sweep. With attackNumber 0, the next sweep is the 1st
            // (narrow, 10); with 1, it is the 2nd (wide, 16). This is compared with the squared 3D
            // distance.
            double reach = (this.attackNumber + 1) % 2 == 0 ? 16.0 : 10.0;
            if (distance <= reach * reach && ShutenDoji.this.hasLineOfSight(target)) {
                // Pre-increments the counter, so the first sweep is narrow and the second is wide.
                this.wide = ++this.attackNumber % 2 == 0;
                this.dir = target.position().subtract(ShutenDoji.this.position()).normalize();
                // Converts the direction into a yaw in degrees: (0, 0, 1) gives 0 and (1, 0, 0)
                // gives -90. This snaps his body and head toward the target.
                ShutenDoji.this.setYRot((float) (Math.atan2(-this.dir.x, this.dir.z) * 180.0 / Math.PI));
                ShutenDoji.this.setYHeadRot(ShutenDoji.this.getYRot());
                // Windup is 8 ticks for narrow and 20 for wide, doubled when drunk; for example, a
                // drunk wide sweep winds up for 40 ticks.
                ShutenDoji.this.entityData.set(WINDUP, (this.wide ? 20 : 8) * (ShutenDoji.this.drunk() ? 2 : 1));
                ShutenDoji.this.getNavigation().stop();
                ShutenDoji.this.level().playSound(null, ShutenDoji.this.blockPosition(),
                        SoundEvents.IRON_GOLEM_ATTACK, SoundSource.HOSTILE, 0.8F, 0.6F);
            } else {
                ShutenDoji.this.getNavigation().moveTo(target, 1.0);
            }
        }
    }
}
