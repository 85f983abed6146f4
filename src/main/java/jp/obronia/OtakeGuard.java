/*
 * Declares a guard mob built on Oni with a synced colour variant from 0 to 2 that is saved under
 * GuardColor and restored with a default of 1. The guard never despawns and targets players on a
 * non-peaceful difficulty, but only inside the hall given by Oni, and never creative or spectator
 * players.
 */
package jp.obronia;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class OtakeGuard extends Oni {
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(OtakeGuard.class, EntityDataSerializers.INT);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // New guards start with colour 1 until variant() sets another value.
        builder.define(COLOR, 1);
    }

    @Override
    public int color() {
        return entityData.get(COLOR);
    }

    public void variant(int value) {
        // Values out of range are clamped, so 5 becomes 2 and -1 becomes 0; loaded saves go
        // through the same clamp.
        entityData.set(COLOR, Math.clamp(value, 0, 2));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("GuardColor", color());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        variant(input.getIntOr("GuardColor", 1));
    }

    public OtakeGuard(EntityType<? extends OtakeGuard> type, Level level) {
        super(type, level, 1);
        // Structure-spawned guards stay in the world even when no player is nearby.
        setPersistenceRequired();
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Priority 0 with mustSee true picks the nearest visible player, and canAttack below
        // filters it further.
        targetSelector.addGoal(0, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean canAttack(LivingEntity entity) {
        return level().getDifficulty() != Difficulty.PEACEFUL && insideHall(entity) && super.canAttack(entity)
                && (!(entity instanceof Player player) || !player.isCreative() && !player.isSpectator());
    }

    @Override
    public boolean drinkWine() {
        return false;
    }
}
