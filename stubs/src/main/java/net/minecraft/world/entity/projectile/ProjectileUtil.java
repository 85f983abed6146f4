// Stand-in for Minecraft's ProjectileUtil: finds the entities whose box a segment crosses (the nearest one, or all of them).
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSqr) {
        // Boxes are not grown by each entity's pick radius here, and riders of the shooter's
        // vehicle get no special handling, unlike Minecraft.
        return nearest(shooter.level(), shooter, from, to, box, filter, 0.0F, maxDistanceSqr);
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        return getEntityHitResult(level, projectile, from, to, box, filter, 0.3F);
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float margin) {
        return nearest(level, projectile, from, to, box, filter, margin, Double.MAX_VALUE);
    }

    public static Collection<EntityHitResult> getManyEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float margin) {
        List<EntityHitResult> hits = new ArrayList<>();
        for (Entity entity : level.getEntities(projectile, box, filter)) {
            AABB target = entity.getBoundingBox().inflate(margin);
            Optional<Vec3> hit = target.contains(from) ? Optional.of(from) : target.clip(from, to);
            hit.ifPresent(location -> hits.add(new EntityHitResult(entity, location)));
        }
        return hits;
    }

    private static EntityHitResult nearest(Level level, Entity origin, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float margin, double maxDistanceSqr) {
        EntityHitResult best = null;
        double nearest = maxDistanceSqr;
        for (Entity entity : level.getEntities(origin, box, filter)) {
            AABB target = entity.getBoundingBox().inflate(margin);
            Optional<Vec3> hit = target.contains(from) ? Optional.of(from) : target.clip(from, to);
            if (hit.isEmpty()) continue;
            double distance = from.distanceToSqr(hit.get());
            if (distance < nearest) {
                nearest = distance;
                best = new EntityHitResult(entity, hit.get());
            }
        }
        return best;
    }
}
