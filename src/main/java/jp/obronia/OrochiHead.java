/*
 * Drives one boss head as a mob with no goals. Each server aiStep looks up the owning Orochi and
 * places the head around the owner's home. It then runs a cycle of cooldown, a 40-tick telegraph,
 * a line attack and a 20-tick recoil. A vessel with fill 1 at the head's jar makes it drink, glide
 * onto the jar and then stay asleep. Role, index, timers and an offset toward the owner are copied
 * into synced entity data for clients. Cooldown, aim and the parent UUID stay on the server. A
 * head only starts a strike after the owner grants it through reserveHeadAttack.
 */
package jp.obronia;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class OrochiHead extends PathfinderMob {
    /**
     * Synced copy of owner.roleFor for this head. It picks the particle, damage and side effect,
     * with 3 as the heavy striker that moves bodily toward its aim.
     */
    private static final EntityDataAccessor<Integer> ROLE = SynchedEntityData.defineId(OrochiHead.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RECOIL = SynchedEntityData.defineId(OrochiHead.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> INDEX = SynchedEntityData.defineId(OrochiHead.class, EntityDataSerializers.INT);
    /**
     * Synced drinking counter, where -1 means asleep, so clients read the sleep state through
     * asleep() rather than the server-only field.
     */
    private static final EntityDataAccessor<Integer> DRINK = SynchedEntityData.defineId(OrochiHead.class, EntityDataSerializers.INT);
    /**
     * Telegraph countdown from 40. From 40 to 21 the head rears back, from 20 to 1 it lunges, and
     * reaching 1 fires attack.
     */
    private static final EntityDataAccessor<Integer> WIND = SynchedEntityData.defineId(OrochiHead.class, EntityDataSerializers.INT);
    /**
     * Offset from this head to its attachment point on the owner, rewritten by every positionFor.
     * The defaults of -20 and 10 only hold until the first positioning.
     */
    private static final EntityDataAccessor<Float> AX = SynchedEntityData.defineId(OrochiHead.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> AY = SynchedEntityData.defineId(OrochiHead.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> AZ = SynchedEntityData.defineId(OrochiHead.class, EntityDataSerializers.FLOAT);
    OrochiCollision.NeckCache collisionNeck;
    private UUID parent;
    /**
     * cooldown counts ticks until the next attack request. drinking is 0 when idle and runs upward
     * from 1 while drinking. recoil is the ticks left easing back after a strike.
     */
    private int cooldown = 80, drinking, recoil;
    private boolean asleep;
    /**
     * Target centre captured when the telegraph starts and kept fixed for the whole strike, so a
     * target that moves during the windup can dodge.
     */
    private Vec3 aim = Vec3.ZERO;

    /**
     * Position is set directly every tick, so gravity and physics are switched off, and
     * persistence keeps the head from despawning.
     */
    public OrochiHead(EntityType<? extends OrochiHead> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        setNoGravity(true);
        noPhysics = true;
        OrochiCollision.trackHead(this);
    }

    @Override protected AABB makeBoundingBox(Vec3 pos) { return OrochiCollision.headBox(this, pos); }

    /**
     * Rebuilt every tick as well as after setPos, so the box follows headBox even on ticks where
     * aiStep returns early.
     */
    @Override public void tick() { super.tick(); setBoundingBox(makeBoundingBox()); }
    /**
     * Movement speed 0 and full knockback resistance, because all motion comes from positionFor.
     */
    public static AttributeSupplier.Builder attributes() {
        return createMobAttributes().add(Attributes.MAX_HEALTH, 200).add(Attributes.MOVEMENT_SPEED, 0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1).add(Attributes.FOLLOW_RANGE, 128);
    }
    /**
     * No goals: all behaviour runs in aiStep.
     */
    @Override protected void registerGoals() { }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ROLE, 0); builder.define(RECOIL, 0); builder.define(INDEX, 0); builder.define(DRINK, 0);
        builder.define(WIND, 0); builder.define(AX, 0f); builder.define(AY, -20f); builder.define(AZ, 10f);
    }

    public int role() { return entityData.get(ROLE); }
    public int recovery() { return entityData.get(RECOIL); }
    public int index() { return entityData.get(INDEX); }
    public int drinking() { return entityData.get(DRINK); }
    public int windup() { return entityData.get(WIND); }
    public boolean asleep() { return drinking() == -1; }
    public float anchorX() { return entityData.get(AX); }
    public float anchorY() { return entityData.get(AY); }
    public float anchorZ() { return entityData.get(AZ); }

    /**
     * nextInt(101) gives a first cooldown of 20 to 120 ticks, so heads attached together do not
     * strike in step.
     */
    public void attach(Orochi owner, int headIndex) {
        parent = owner.getUUID(); entityData.set(INDEX, headIndex); entityData.set(ROLE, owner.roleFor(headIndex));
        cooldown = 20 + getRandom().nextInt(101);
    }

    /**
     * Returns null on the client, without a stored parent, or when that UUID is not currently a
     * loaded Orochi.
     */
    public Orochi parent() {
        if (!(level() instanceof ServerLevel level) || parent == null || !(level.getEntity(parent) instanceof Orochi o)) return null;
        return o;
    }

    /**
     * Heads are spaced 9 blocks apart in x, so index 0 sits 31.5 left of the home centre and index
     * 7 sits 31.5 right. Height steps by 2 with index % 3.
     */
    public void positionFor(Orochi owner, float transition) {
        BlockPos home = owner.home();
        double targetX = home.getX() + 0.5 + (index() - 3.5) * 9.0;
        double targetY = home.getY() + 23 + index() % 3 * 2.0;
        double targetZ = home.getZ() - 10.5;
        if (!asleep && drinking == 0) {
            // The per-index phase keeps the idle sway of each head out of step with the others.
            double time = tickCount * 0.026 + index() * 1.13;
            targetX += Math.sin(time) * 2.8 + Math.sin(time * 0.47) * 0.6;
            targetY += Math.sin(time * 0.73) * 1.25;
            targetZ += Math.cos(time * 0.83) * 1.9;
            int wind = windup();
            // For wind 40 to 21, lift climbs from sin(0)=0 to about 0.997 at wind 21, raising the
            // head by up to 1.8 and moving it by up to 3.5 toward positive z.
            if (wind > 20) {
                double lift = Math.sin(((40 - wind) / 20.0) * Math.PI / 2);
                targetY += lift * 1.8;
                targetZ += lift * 3.5;
            } else if (wind > 0 && role() != 3) {
                double u = (20 - wind) / 20.0;
                u = u * u * (3 - 2 * u);
                targetY += 1.8 * (1 - u) - 1.8 * u;
                targetZ += 3.5 * (1 - u) - 5.0 * u;
            } else if (recoil > 0 && role() != 3) {
                double u = recoil / 20.0;
                targetY -= 1.8 * u;
                targetZ -= 5.0 * u;
            }
        }

        // targetMix 0 keeps the sway position and 1 puts the head at jar + (0.5, 1.2, 5.6). While
        // drinking, transition is drinking/40, so the glide completes at tick 40.
        BlockPos jar = OrochiArena.jar(home, index());
        double targetMix = asleep ? 1 : Math.min(1, transition);
        setPos(targetX + (jar.getX() + 0.5 - targetX) * targetMix, targetY + (jar.getY() + 1.2 - targetY) * targetMix,
                targetZ + (jar.getZ() + 5.6 - targetZ) * targetMix);
        // Role 3 slides its whole body toward aim + (0, -1, 3). windUp grows from 0 at wind 20 to
        // 0.95 at wind 1, is 1 at recoil 20, and then falls back.
        if (!asleep && drinking == 0 && role() == 3) {
            double windUp = windup() > 0 && windup() <= 20 ? 1 - windup() / 20.0 : recoil > 0 ? recoil / 20.0 : 0;
            if (windUp > 0) {
                double u = windUp * windUp * (3 - 2 * windUp);
                Vec3 base = aim.add(0, -1, 3);
                setPos(position().lerp(base, u));
            }
        }
        // Offset toward a point on the owner spaced 4.2 per index, so index 0 points at -14.7, set
        // 6.75 up and 4.2 along z.
        entityData.set(AX, (float) (owner.getX() + (index() - 3.5) * 4.2 - getX()));
        entityData.set(AY, (float) (owner.getY() + 6.75 - getY()));
        entityData.set(AZ, (float) (owner.getZ() + 4.2 - getZ()));
        setBoundingBox(makeBoundingBox());
    }

    /**
     * Returns false when asleep or already drinking. It clears the windup and recoil, so a strike
     * interrupted by drinking never fires.
     */
    public boolean startDrinking() {
        if (asleep || drinking > 0) return false;
        drinking = 1; entityData.set(DRINK, 1); entityData.set(WIND, 0); entityData.set(RECOIL, recoil = 0); return true;
    }

    @Override public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        Orochi owner = parent();
        // With no loaded owner the head stays in place. Inside the arena dimension it is discarded
        // once the battle is won, or when memory names a boss other than this head's parent.
        if (owner == null) {
            if (level().dimension().equals(OrochiArena.DIM)) {
                OrochiMemory memory = OrochiMemory.get(level.getServer());
                if (memory.won || (!memory.boss.isEmpty() && parent != null && !memory.boss.equals(parent.toString()))) discard();
            }
            return;
        }
        // Each index owns one bit of cutMask; for example, index 3 tests the value 8.
        if (!owner.isAlive() || (owner.cutMask() & 1 << index()) != 0) { discard(); return; }
        entityData.set(ROLE, owner.roleFor(index()));
        setDeltaMovement(Vec3.ZERO);
        setYRot(180); yBodyRot = 180; setYHeadRot(180);
        BlockPos jar = OrochiArena.jar(owner.home(), index());
        // Drinking only starts on a vessel with FILL exactly 1. hasChunkAt keeps the block lookup
        // from reaching an unloaded chunk.
        if (!asleep && drinking == 0 && level.hasChunkAt(jar) && level.getBlockState(jar).is(OrochiContent.VESSEL)
                && level.getBlockState(jar).getValue(OrochiVessel.FILL) == 1) startDrinking();
        if (drinking > 0) {
            // The counter runs up to 80. The vessel is then set to fill 2, so it cannot trigger
            // drinking again, and the head sleeps.
            drinking++; entityData.set(DRINK, drinking); positionFor(owner, drinking / 40f);
            if (drinking < 80) return;
            asleep = true; drinking = 0; entityData.set(DRINK, -1); OrochiVessel.fill(level, jar, 2);
            return;
        }
        positionFor(owner, asleep ? 1 : 0);
        if (recoil > 0) recoil--;
        entityData.set(RECOIL, recoil);
        if (asleep) return;

        LivingEntity target = owner.targetEnemy();
        // Losing the target cancels the telegraph; the cooldown stays where it was.
        if (target == null) { entityData.set(WIND, 0); return; }
        int telegraph = windup();
        // Particles appear at 40, 30, 20 and 10. At 1 the head attacks, the next cooldown is 70 to
        // 130 ticks, and recoil starts at 20.
        if (telegraph > 0) {
            entityData.set(WIND, telegraph - 1);
            if (telegraph % 10 == 0) level.sendParticles(particle(), getX(), getY() + 2, getZ() - 2, 3, 0.8, 0.5, 0.8, 0.02);
            if (telegraph == 1) { attack(level, owner); cooldown = 70 + getRandom().nextInt(61); recoil = 20; entityData.set(RECOIL, recoil); }
            return;
        }
        // The cooldown only counts down while no telegraph runs. A refused reservation retries 2
        // to 6 ticks later.
        if (--cooldown <= 0) {
            if (!owner.reserveHeadAttack(level.getGameTime())) cooldown = 2 + getRandom().nextInt(5);
            else { aim = target.getBoundingBox().getCenter(); entityData.set(WIND, 40); }
        }
    }

    /**
     * Role 3 and any value outside 0 to 2 use CRIT.
     */
    private SimpleParticleType particle() {
        return switch (role()) {
            case 0 -> ParticleTypes.FLAME;
            case 1 -> ParticleTypes.SNOWFLAKE;
            case 2 -> ParticleTypes.WITCH;
            default -> ParticleTypes.CRIT;
        };
    }
    /**
     * The beam starts 2 above the head and 2 toward negative z. It runs past aim by 3 blocks,
     * capped at 140, so an aim 20 away gives a 23-block segment. Returns the number of victims
     * actually hurt.
     */
    public int attack(ServerLevel level, Orochi owner) {
        Vec3 from = position().add(0, 2, -2), delta = aim.subtract(from), to = from.add(delta.normalize().scale(Math.min(140, delta.length() + 3)));
        int strikes = 0;
        for (int i = 0; i < 24; i++) level.sendParticles(particle(), from.lerp(to, i / 23.0).x, from.lerp(to, i / 23.0).y, from.lerp(to, i / 23.0).z, 2, 0.5, 0.5, 0.5, 0.02);
        for (LivingEntity victim : owner.combatTargets()) {
            Vec3 center = victim.getBoundingBox().getCenter();
            // Each victim centre is projected onto the segment, with t clamped to the segment. The
            // 0.001 floor stops a zero-length beam from dividing by zero. Hits count within 3
            // blocks, a squared distance of 9.
            double t = Math.clamp(center.subtract(from).dot(to.subtract(from)) / Math.max(0.001, to.distanceToSqr(from)), 0, 1);
            if (center.distanceToSqr(from.lerp(to, t)) > 9) continue;
            // Any block collider between the beam start and the victim centre stops the hit;
            // fluids do not.
            if (level.clip(new ClipContext(from, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) continue;
            int role = role();
            // Damage is 20 for role 3, 10 for role 0, 8 for role 1 and 6 otherwise. Effects apply
            // only when hurtServer reports the damage landed.
            if (victim.hurtServer(level, damageSources().mobAttack(this), role == 3 ? 20 : role == 0 ? 10 : role == 1 ? 8 : 6)) {
                strikes++;
                if (role == 0) victim.igniteForSeconds(4);
                // Freezing for 180 ticks plus Slowness at amplifier 1 for 80 ticks.
                if (role == 1) { victim.setTicksFrozen(180); victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1)); }
                if (role == 2) victim.addEffect(new MobEffectInstance(MobEffects.POISON, 160));
            }
        }
        return strikes;
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return super.hurtServer(level, source, amount); }
    /**
     * On the server the owner is told to sever this index. discard then removes the head on either
     * side.
     */
    @Override public void die(DamageSource source) {
        if (level() instanceof ServerLevel level) {
            Orochi owner = parent();
            if (owner != null) owner.sever(index());
            level.sendParticles(ParticleTypes.POOF, getX(), getY() + 2, getZ(), 25, 2, 1, 2, 0.02);
        }
        discard();
    }

    /**
     * Cooldown, recoil, aim and the telegraph are not saved, so a reloaded head restarts with a
     * fresh random cooldown.
     */
    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output); if (parent != null) output.putString("Parent", parent.toString());
        output.putInt("Index", index()); output.putBoolean("Asleep", asleep); output.putInt("Drinking", drinking);
    }
    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing or malformed string throws and is ignored, leaving parent unchanged.
        try { parent = UUID.fromString(input.getStringOr("Parent", "")); } catch (IllegalArgumentException ignored) {}
        // ROLE is set to head % 4 only until aiStep replaces it with owner.roleFor.
        int head = Math.clamp(input.getIntOr("Index", 0), 0, 7); entityData.set(INDEX, head); entityData.set(ROLE, head % 4);
        cooldown = 20 + getRandom().nextInt(101); asleep = input.getBooleanOr("Asleep", false);
        // Clamped to 0 to 79, so a head reloaded mid-drink finishes on its next increment at the
        // latest.
        drinking = Math.clamp(input.getIntOr("Drinking", 0), 0, 79); entityData.set(DRINK, asleep ? -1 : drinking);
    }
}
