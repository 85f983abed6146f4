/*
 * A walking mob that wanders, looks at players, and fights back in melee once something hurts it.
 * Its server tick keeps a synced flag, read through eyesOpen, that is true exactly while it has a
 * living target, so clients can show the eyes open during a fight. Only the server writes the
 * flag.
 */
package jp.obronia;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class Hyakume extends PathfinderMob {
    /**
     * Synced from server to client; defineSynchedData registers it with a starting value of false
     * before any get or set.
     */
    private static final EntityDataAccessor<Boolean> EYES_OPEN = SynchedEntityData.defineId(Hyakume.class, EntityDataSerializers.BOOLEAN);

    public Hyakume(EntityType<? extends Hyakume> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.FOLLOW_RANGE, 16.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(EYES_OPEN, false);
    }

    public boolean eyesOpen() {
        return entityData.get(EYES_OPEN);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The true argument keeps the mob chasing a target even after it loses sight of it.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0D, true));
        goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // HurtByTargetGoal is the only target goal added here, so a target normally comes from
        // whoever last hurt the mob.
        targetSelector.addGoal(0, new HurtByTargetGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server decides the flag; clients receive it through the synced entity data.
        if (level().isClientSide()) return;
        LivingEntity target = getTarget();
        boolean open = target != null && target.isAlive();
        // For example, a dead target still returned by getTarget gives false, which closes the
        // eyes.
        if (eyesOpen() != open) entityData.set(EYES_OPEN, open);
    }
}
