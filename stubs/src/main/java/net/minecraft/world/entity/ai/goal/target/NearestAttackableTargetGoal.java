// Stand-in for Minecraft's NearestAttackableTargetGoal: now and then target the nearest attackable entity of a class.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.targetType = targetType;
    }

    @Override
    public boolean canUse() {
        // The chance is one in ten here, while the game's goal draws from reducedTickDelay(10),
        // which is one in five.
        if (mob.getRandom().nextInt(10) != 0) return false;
        double range = getFollowDistance();
        target = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4.0, range), this::canAttack)
            .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        targetMob = target;
        return target != null;
    }
}
