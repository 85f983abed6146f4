// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: random strolls that never end in water.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Override
    protected Vec3 getPosition() {
        // Unlike Minecraft, this stub makes no wider search for a mob that is already in water.
        for (int attempt = 0; attempt < 10; attempt++) {
            Vec3 pos = DefaultRandomPos.getPos(mob, 10, 7);
            if (pos != null && !mob.level().getFluidState(BlockPos.containing(pos)).is(FluidTags.WATER)) return pos;
        }
        return null;
    }
}
