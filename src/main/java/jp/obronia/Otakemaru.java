/*
 * A boss mob built on Oni that stands and fights with two charged attacks, and shows a blue boss
 * bar to the players tracking it while it has a target. Its Fight goal starts an attack by setting
 * the synced WINDUP counter to 30 and counts it down each tick. On the last tick it calls gale or
 * summonBlades and starts a 70-tick cooldown. canAttack decides whether Fight keeps running and
 * which entities the gale may strike. aiStep keeps the bar's progress and visibility in step with
 * health and target.
 */
package jp.obronia;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The boss at the hall's end. */
public final class Otakemaru extends Oni {
    /**
     * Ticks left in the current charge; zero means no attack is charging. It is kept in synced
     * entity data so clients read the same value through windup().
     */
    private static final EntityDataAccessor<Integer> WINDUP =
            SynchedEntityData.defineId(Otakemaru.class, EntityDataSerializers.INT);

    /* Shown to players who can see him, while he has a target. */
    private final ServerBossEvent bar = new ServerBossEvent(
            UUID.randomUUID(), Component.translatable("entity.obronia.otakemaru"),
            BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);

    public Otakemaru(EntityType<? extends Otakemaru> type, Level level) {
        super(type, level, 1);
        // Persistent, so he is not despawned like an ordinary hostile mob when players are far
        // away.
        this.setPersistenceRequired();
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // The bar starts hidden; aiStep shows it once he has a target.
        this.bar.setVisible(false);
    }

    /**
     * Adds or replaces four attributes on top of Oni's set; knockback resistance 1.0 leaves him
     * unmoved by hits, and the 48-block follow range reaches past Fight's 32-block attack
     * distance.
     */
    public static AttributeSupplier.Builder attributes() {
        return Oni.attributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Registers WINDUP with a starting value of 0, so windup() has a value from the first
        // tick.
        builder.define(WINDUP, 0);
    }

    public int windup() {
        return this.entityData.get(WINDUP);
    }

    @Override
    protected void registerGoals() {
        // Floating comes first, then Fight; Fight claims MOVE and LOOK, so it holds off the
        // looking goals at priorities 2 and 3 while it runs.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new Fight());
        this.goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 32.0f));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));
        // The true flag means a player must be in sight to be picked as a target.
        this.targetSelector.addGoal(0,
                new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Stacks his own rules on Oni's: no targets on Peaceful, only targets inside the hall, and
        // no creative or spectator players. Fight.canUse and gale both ask this, so a target who
        // leaves the hall ends the fight and escapes the gale.
        return this.level().getDifficulty() != Difficulty.PEACEFUL
                && insideHall(target)
                && super.canAttack(target)
                && !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // He takes a quarter more than he is dealt: an 8-point hit reaches super as 10.
        return super.hurtServer(level, source, amount * 1.25f);
    }

    @Override
    public boolean drinkWine() {
        return false;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Bar membership follows entity tracking; stopSeenByPlayer removes the same player again.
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
        if (!this.level().isClientSide()) {
            // Fraction of health left: 40 of 100 gives 0.4.
            this.bar.setProgress(this.getHealth() / this.getMaxHealth());
            // stop() clears the target, so the bar hides as soon as a fight ends, as well as on
            // death.
            this.bar.setVisible(this.isAlive() && this.getTarget() != null);
        }
    }

    /** A burst of wind around him; returns how many were struck. */
    public int gale(ServerLevel level) {
        int struck = 0;
        final Vec3 center = this.position().add(0.0, 1.2, 0.0);
        // The search box reaches 13 blocks horizontally and 3 vertically beyond his bounds. Other
        // Oni, Kooni and dead entities are dropped here, and the rest are culled below by
        // canAttack, true distance and a wall check.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(Fight.GALE_RANGE, 3.0, Fight.GALE_RANGE),
                e -> e != this && !(e instanceof Oni) && !(e instanceof Kooni)
                        && e.isAlive())) {
            if (!this.canAttack(entity)) {
                continue;
            }
            // This trims the box's corners: distanceToSqr is measured in 3D between positions, so
            // only entities within 13 blocks are struck.
            if (this.distanceToSqr(entity) > Fight.GALE_RANGE * Fight.GALE_RANGE) {
                continue;
            }
            /* Walls stop the gale — hide and you are safe. */
            if (level.clip(new ClipContext(center, entity.getBoundingBox().getCenter(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                    .getType() != HitResult.Type.MISS) {
                continue;
            }
            // The vector from him to the entity is negated for knockback, which pushes opposite to
            // the direction it is given, so the entity is thrown away from him.
            final Vec3 away = entity.position().subtract(this.position());
            // Knockback and the count apply only when the hurt lands, so an entity that takes no
            // damage is neither pushed nor counted.
            if (entity.hurtServer(level, this.damageSources().mobAttack(this), 4.0f)) {
                entity.knockback(1.1, -away.x, -away.z,
                        this.damageSources().mobAttack(this), 0.0f);
                struck++;
            }
        }
        /* The sweep is visible — a ring of cloud about him. */
        for (int i = 0; i < 48; i++) {
            // 48 steps of π/24 (7.5°) make one full circle at GALE_RANGE, one block above his
            // feet.
            final double angle = i * Math.PI / 24.0;
            level.sendParticles(ParticleTypes.CLOUD,
                    this.getX() + Math.cos(angle) * Fight.GALE_RANGE, this.getY() + 1.0,
                    this.getZ() + Math.sin(angle) * Fight.GALE_RANGE, 1, 0.0, 0.2, 0.0, 0.02);
        }
        // The null player means no one is excluded; everyone nearby hears it.
        level.playSound(null, this.blockPosition(),
                SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.HOSTILE,
                1.0f, 0.6f);
        return struck;
    }

    /** Three flying blades launched from above him at the target. */
    public int summonBlades(ServerLevel level, Vec3 target) {
        int cast = 0;
        final Vec3 origin = this.position().add(0.0, 8.0, 0.0);
        for (int spread = -1; spread <= 1; spread++) {
            // Blades appear 10 blocks above his feet (8 plus 2), at x offsets of −3, 0 and +3.
            final Vec3 spawn = origin.add(spread * 3, 2.0, 0.0);
            final FlyingBlade blade = new FlyingBlade(level, this);
            blade.setPos(spawn);
            /* Fanned slightly so they do not meet one point. */
            blade.launchAt(target.add(spread * 1.6, 0.0, 0.0), 25 + (spread + 1) * 12);
            level.addFreshEntity(blade);
            cast++;
        }
        // The loop runs three times without a skip, so this is always 3.
        return cast;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source,
                                       boolean causedByPlayer) {
        // Does not call super: the only custom drop is one Otake.reward stack, with its flag
        // chosen by a coin flip.
        this.spawnAtLocation(level, Otake.reward(level, this.getRandom().nextBoolean()));
    }

    /**
     * Runs the fight as a two-state loop. It either charges (WINDUP above zero, standing still) or
     * waits out the cooldown, walking in or standing depending on distance, until a new charge can
     * start.
     */
    private final class Fight extends Goal {
        /* Beyond this he walks toward the target; within it he stands. */
        private static final double CANE_RANGE = 10.0;
        /**
         * Shared with gale, so the reach that makes Fight choose the gale matches the area the
         * gale actually strikes.
         */
        private static final double GALE_RANGE = 13.0;

        /**
         * Ticks until the next charge may start: 40 before the first, 70 after each attack fires.
         */
        int cooldown = 40;
        /**
         * Attacks started so far; every third one picks the gale when the target is within reach.
         */
        int attacks;
        /**
         * Both are set when a charge starts and read when it ends: which attack fires, and the
         * blades' target fixed at that moment.
         */
        boolean wind;
        Vec3 aim = Vec3.ZERO;

        Fight() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            final LivingEntity target = Otakemaru.this.getTarget();
            return target != null && target.isAlive()
                    && Otakemaru.this.canAttack(target);
        }

        @Override
        public boolean canContinueToUse() {
            // Rechecked every tick, so the goal ends once the target dies, is cleared or fails
            // canAttack.
            return this.canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Makes the goal tick every tick, so the charge and cooldown counts are exact in
            // ticks.
            return true;
        }

        @Override
        public void stop() {
            // Clears any charge in progress so an interrupted one never fires, and drops the
            // target so the bar hides.
            Otakemaru.this.entityData.set(WINDUP, 0);
            Otakemaru.this.getNavigation().stop();
            Otakemaru.this.setTarget(null);
        }

        @Override
        public void tick() {
            final LivingEntity target = Otakemaru.this.getTarget();
            if (target == null) {
                return;
            }
            final int windup = Otakemaru.this.windup();
            // While charging he stands still, and the cooldown does not count down.
            if (windup > 0) {
                Otakemaru.this.getNavigation().stop();
                Otakemaru.this.entityData.set(WINDUP, windup - 1);
                // Puffs five blocks up when the count reads 30, 25, …, 5, which gives six puffs
                // per charge.
                if (windup % 5 == 0) {
                    ((ServerLevel) Otakemaru.this.level()).sendParticles(
                            ParticleTypes.CLOUD, Otakemaru.this.getX(),
                            Otakemaru.this.getY() + 5.0, Otakemaru.this.getZ(),
                            3, 1.0, 1.0, 1.0, 0.01);
                }
                // The tick that reads 1 is the 30th after the charge began; the attack fires then,
                // and the counter reaches 0 on the same tick.
                if (windup == 1) {
                    if (this.wind) {
                        Otakemaru.this.gale((ServerLevel) Otakemaru.this.level());
                    } else {
                        Otakemaru.this.summonBlades((ServerLevel) Otakemaru.this.level(),
                                this.aim);
                    }
                    // The cooldown starts after firing, so one charge begins about 100 ticks after
                    // the last (30 charging plus 70 waiting).
                    this.cooldown = 70;
                }
                return;
            }
            Otakemaru.this.getLookControl().setLookAt(target, 30.0f, 30.0f);
            if (this.cooldown > 0) {
                this.cooldown--;
            }
            final double sqr = Otakemaru.this.distanceToSqr(target);
            // A charge starts only within 32 blocks and with the target in sight; otherwise
            // control falls through to the walking choice.
            if (this.cooldown == 0 && sqr < 32.0 * 32.0
                    && Otakemaru.this.hasLineOfSight(target)) {
                // Counted before choosing, so attacks 3, 6, 9 and so on are gale slots. A slot
                // missed because of distance becomes blades and is not carried over.
                this.attacks++;
                /* Every third attack is the gale if the target is in its reach;
                   otherwise the blades. */
                this.wind = this.attacks % 3 == 0 && sqr <= GALE_RANGE * GALE_RANGE;
                // Captured now, so the blades fly at where the target stood 30 ticks earlier; a
                // moving target can step aside.
                this.aim = target.getBoundingBox().getCenter();
                Otakemaru.this.entityData.set(WINDUP, 30);
                Otakemaru.this.getNavigation().stop();
            } else if (sqr > CANE_RANGE * CANE_RANGE) {
                // Beyond 10 blocks he walks in. This also happens during cooldown, or when the
                // target is out of sight or beyond 32 blocks.
                Otakemaru.this.getNavigation().moveTo(target, 1.0);
            } else {
                // Within 10 blocks he holds his ground and attacks from there.
                Otakemaru.this.getNavigation().stop();
            }
        }
    }
}
