/*
 * Defines a hostile mob that fights through its own Duel goal, which steps through synced phase
 * values. Phase 0 approaches, 1 winds up, 2 dashes and 3 recovers, while spare sets phase 4. When
 * a targeted player is close and at 6 health or less, spare heals them, records their UUID and
 * starts a 600-tick truce. During the truce canAttack refuses that player, and the mob walks away.
 * aiStep counts the truce down on the server, and the truce and spared UUID are saved and
 * reloaded.
 */
package jp.obronia;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class Kamaitachi extends Monster {
    /**
     * Kept in synced entity data, so the client copy reads the same value through phase().
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(Kamaitachi.class, EntityDataSerializers.INT);
    /**
     * truceTicks is the number of truce ticks left, where 0 means no truce. sparedPlayer stays
     * null until the first spare.
     */
    private int truceTicks; private UUID sparedPlayer;
    public Kamaitachi(EntityType<? extends Kamaitachi> type, Level level) { super(type, level); }
    public static AttributeSupplier.Builder attributes() { return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 20.0).add(Attributes.MOVEMENT_SPEED, 0.26).add(Attributes.FOLLOW_RANGE, 24.0).add(Attributes.ATTACK_DAMAGE, 4.0); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(PHASE, 0); }
    /**
     * Only the spared player is exempt, and only while the truce lasts. Every target still passes
     * the normal checks.
     */
    @Override public boolean canAttack(LivingEntity target) { return (truceTicks <= 0 || !target.getUUID().equals(sparedPlayer)) && super.canAttack(target); }
    /**
     * The pre-decrement resets the phase on the tick the count goes from 1 to 0. A count already
     * at 0 is left alone.
     */
    @Override public void aiStep() { super.aiStep(); if (!level().isClientSide() && truceTicks > 0 && --truceTicks == 0) entityData.set(PHASE, 0); }
    /**
     * Clearing the target and the last attacker stops the targeting goals from picking the player
     * straight back up. The mob then walks to a point 6 blocks further along the horizontal line
     * from the player through itself.
     */
    public void spare(LivingEntity player) { player.heal(2.0F); sparedPlayer = player.getUUID(); truceTicks = 600; entityData.set(PHASE, 4); setTarget(null); setLastHurtByMob(null); getNavigation().stop(); Vec3 away = position().subtract(player.position()).normalize(); getNavigation().moveTo(getX() + away.x * 6.0, getY(), getZ() + away.z * 6.0, 1.15); if (level() instanceof ServerLevel s) s.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.0, player.getZ(), 3, 0.2, 0.2, 0.2, 0.0); }
    @Override protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putInt("DuelTruce", truceTicks); if (sparedPlayer != null) output.putString("SparedPlayer", sparedPlayer.toString()); }
    /**
     * A stored truce is clamped to 0..600. An unparseable spared-player string makes
     * UUID.fromString throw, which clears both the UUID and the truce.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); truceTicks = Math.max(0, Math.min(600, input.getIntOr("DuelTruce", 0))); try { sparedPlayer = UUID.fromString(input.getStringOr("SparedPlayer", "")); } catch (IllegalArgumentException ignored) { sparedPlayer = null; truceTicks = 0; } entityData.set(PHASE, truceTicks > 0 ? 4 : 0); setTarget(null); }
    public int phase() { return entityData.get(PHASE); }
    /**
     * Duel at priority 1 outranks strolling and looking. Targets come from whoever hurt the mob
     * first, then the nearest player.
     */
    @Override protected void registerGoals() { goalSelector.addGoal(0, new FloatGoal(this)); goalSelector.addGoal(1, new Duel()); goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8)); goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10.0f)); goalSelector.addGoal(4, new RandomLookAroundGoal(this)); targetSelector.addGoal(0, new HurtByTargetGoal(this)); targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true)); }

    // Approach, wind up, dash through the target, then recover; spares players left at low health.
    private final class Duel extends Goal {
        /**
         * timer counts down the ticks left in the current phase. hit limits each dash to one
         * strike, and dash holds the fixed velocity for the whole dash.
         */
        int timer; boolean hit; Vec3 dash = Vec3.ZERO;
        /**
         * Claiming MOVE and LOOK keeps the lower-priority stroll and look goals from running
         * during a duel.
         */
        Duel() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        /**
         * 1024 is 32 blocks squared, so the duel drops a target more than 32 blocks away.
         */
        @Override public boolean canUse() { LivingEntity target = getTarget(); return target != null && target.isAlive() && canAttack(target) && distanceToSqr(target) < 1024.0; }
        @Override public boolean canContinueToUse() { return canUse(); }
        @Override public boolean requiresUpdateEveryTick() { return true; }
        @Override public void start() { phase(0, 0); }
        private void phase(int id, int t) { entityData.set(PHASE, id); timer = t; }
        /**
         * While a truce runs, the phase 4 and walk-away movement set by spare are kept. The target
         * is cleared either way.
         */
        @Override public void stop() { if (truceTicks == 0) { phase(0, 0); getNavigation().stop(); } setTarget(null); }
        /**
         * Wind-up holds still for 14 ticks, then aims a dash at 0.52 blocks per tick for up to 12
         * ticks, roughly 6.2 blocks. One strike lands within about 1.79 blocks (3.2 squared). A
         * wall hit or the timer's end starts a 24-tick recovery with a recoil of a quarter of the
         * dash speed.
         */
        @Override public void tick() {
            LivingEntity target = getTarget(); if (target == null) return;
            // Sparing is checked before any phase logic, for a player within 2 blocks (4 squared)
            // in line of sight.
            if (target instanceof Player && target.getHealth() <= 6.0F && distanceToSqr(target) < 4.0 && hasLineOfSight(target)) { spare(target); return; }
            // The look is not updated mid-dash, so the mob keeps the heading chosen when the dash
            // began.
            int ph = Kamaitachi.this.phase(); if (ph != 2) getLookControl().setLookAt(target, 30.0f, 30.0f);
            // The wind-up starts within 7 blocks (49 squared), and only when the mob is on the
            // ground with line of sight.
            if (ph == 0) { getNavigation().moveTo(target, 1.0); if (distanceToSqr(target) <= 49.0 && onGround() && hasLineOfSight(target)) { getNavigation().stop(); phase(1, 14); } }
            else if (ph == 1) { setDeltaMovement(new Vec3(0.0, getDeltaMovement().y, 0.0)); if (--timer <= 0) { Vec3 dir = target.position().subtract(position()); dash = new Vec3(dir.x, 0.0, dir.z).normalize().scale(0.52); hit = false; phase(2, 12); } }
            else if (ph == 2) { setDeltaMovement(new Vec3(dash.x, getDeltaMovement().y, dash.z)); if (!hit && distanceToSqr(target) < 3.2 && hasLineOfSight(target)) { swingForAttack(InteractionHand.MAIN_HAND); doHurtTarget((ServerLevel) level(), target); hit = true; if (target instanceof Player && target.isAlive() && target.getHealth() <= 6.0F) { spare(target); return; } } if (--timer <= 0 || horizontalCollision) { phase(3, 24); setDeltaMovement(new Vec3(-dash.x * 0.25, getDeltaMovement().y, -dash.z * 0.25)); } }
            else { getNavigation().stop(); if (--timer <= 0) phase(0, 0); }
        }
    }
}
