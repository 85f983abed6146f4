/*
 * Hooks the return of three ProjectileUtil entity hit searches and passes each vanilla result,
 * with the search arguments, to OrochiCollision. Whatever refineHit or refineMany gives back is
 * returned in its place. The handlers are static because their targets are.
 */
package jp.obronia.mixin;

import java.util.Collection;
import java.util.function.Predicate;

import jp.obronia.OrochiCollision;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ProjectileUtil.class)
public class OrochiHitMixin {
	@Inject(method = "getEntityHitResult(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;D)Lnet/minecraft/world/phys/EntityHitResult;",
			at = @At("RETURN"), cancellable = true)
	private static void obronia$shapedPick(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSqr,
			CallbackInfoReturnable<EntityHitResult> info) {
		// This overload has no level argument, so the shooter's level is used. It has a squared
		// distance limit but no margin, so 0 is passed as the margin and the limit is passed
		// through.
		info.setReturnValue(OrochiCollision.refineHit(shooter.level(), shooter, from, to, box, filter, 0.0F, maxDistanceSqr, true, info.getReturnValue()));
	}

	@Inject(method = "getEntityHitResult(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;F)Lnet/minecraft/world/phys/EntityHitResult;",
			at = @At("RETURN"), cancellable = true)
	private static void obronia$shapedHit(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float margin,
			CallbackInfoReturnable<EntityHitResult> info) {
		// The projectile overload has a margin but no distance limit, so Double.MAX_VALUE is
		// passed as the limit. The last flag is false here and true in the pick variant.
		info.setReturnValue(OrochiCollision.refineHit(level, projectile, from, to, box, filter, margin, Double.MAX_VALUE, false, info.getReturnValue()));
	}

	@Inject(method = "getManyEntityHitResult", at = @At("RETURN"), cancellable = true)
	private static void obronia$shapedHits(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float margin,
			CallbackInfoReturnable<Collection<EntityHitResult>> info) {
		info.setReturnValue(OrochiCollision.refineMany(level, projectile, from, to, box, filter, margin, info.getReturnValue()));
	}
}
