/*
 * Hooks the return of both Level.getEntities overloads, the one taking an excluded entity and the
 * one taking a type test. Each result is replaced with what OrochiCollision.append or appendTyped
 * builds from the same arguments and the vanilla list.
 */
package jp.obronia.mixin;

import java.util.List;
import java.util.function.Predicate;

import jp.obronia.OrochiCollision;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public class OrochiEntitiesMixin {
	@Inject(method = "getEntities(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;",
			at = @At("RETURN"), cancellable = true)
	private void obronia$shapedEntities(Entity except, AABB box, Predicate<? super Entity> filter, CallbackInfoReturnable<List<Entity>> info) {
		// The double cast is the usual mixin idiom: the code runs inside Level, so this is a Level
		// at runtime, while javac sees only the mixin class.
		info.setReturnValue(OrochiCollision.append((Level) (Object) this, except, box, filter, info.getReturnValue()));
	}

	@Inject(method = "getEntities(Lnet/minecraft/world/level/entity/EntityTypeTest;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;",
			at = @At("RETURN"), cancellable = true)
	private <T extends Entity> void obronia$shapedTyped(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter,
			CallbackInfoReturnable<List<T>> info) {
		info.setReturnValue(OrochiCollision.appendTyped((Level) (Object) this, test, box, filter, info.getReturnValue()));
	}
}
