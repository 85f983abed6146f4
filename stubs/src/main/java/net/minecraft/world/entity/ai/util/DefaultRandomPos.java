// Stand-in for Minecraft's DefaultRandomPos: random standable positions near a mob (inside its home), optionally away from a point.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource random = mob.getRandom();
        return find(mob, horizontal, vertical, random.nextDouble() * Math.PI * 2.0, Math.PI);
    }

    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 away) {
        Vec3 direction = mob.position().subtract(away);
        return find(mob, horizontal, vertical, Math.atan2(direction.z, direction.x), Math.PI / 2.0);
    }

    private static Vec3 find(PathfinderMob mob, int horizontal, int vertical, double angle, double spread) {
        RandomSource random = mob.getRandom();
        Level level = mob.level();
        // The first standable spot found is returned, while Minecraft instead scores candidates by
        // the mob's walk-target value and keeps the best one.
        for (int attempt = 0; attempt < 10; attempt++) {
            double a = angle + (random.nextDouble() * 2.0 - 1.0) * spread;
            double distance = 1.0 + random.nextDouble() * (horizontal - 1);
            BlockPos column = BlockPos.containing(mob.getX() + Math.cos(a) * distance, mob.getY(), mob.getZ() + Math.sin(a) * distance);
            for (int step = 0; step <= 2 * vertical; step++) {
                BlockPos pos = column.above(step % 2 == 0 ? step / 2 : -(step + 1) / 2);
                if (mob.hasHome() && !mob.isWithinHome(pos)) continue;
                if (level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()
                        && !level.getBlockState(pos.below()).isAir()) {
                    return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                }
            }
        }
        return null;
    }
}
