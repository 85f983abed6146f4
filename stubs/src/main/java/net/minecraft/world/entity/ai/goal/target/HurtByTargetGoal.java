// Stand-in for Minecraft's HurtByTargetGoal: on each new hurt, target whoever hurt the mob, unless of an ignored class.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private int timestamp = -1;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        // Unlike the game's goal, this has no universal-anger rule check and never alerts mobs of
        // the same kind.
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp) return false;
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isInstance(attacker)) return false;
        }
        if (!canAttack(attacker)) return false;
        targetMob = attacker;
        return true;
    }

    @Override
    public void start() {
        timestamp = mob.getLastHurtByMobTimestamp();
        super.start();
    }
}
