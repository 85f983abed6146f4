/*
 * A harmless wandering mob. It has no attack or target goals, so it only floats in water, strolls,
 * and looks at nearby players or around; its attributes leave out attack damage.
 */
package jp.obronia;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class Nopperabo extends PathfinderMob {
    public Nopperabo(EntityType<? extends Nopperabo> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence among goals that need the same controls, and staying
        // afloat comes first.
        goalSelector.addGoal(0, new FloatGoal(this));
        // 0.7 scales the movement speed attribute, so strolling runs at 0.25 × 0.7 = 0.175.
        goalSelector.addGoal(1, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }
}
