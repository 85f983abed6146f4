/*
 * Makes the smelting recipe that turns leaf litter into this mod's wood ash stop matching whenever
 * AshCompatibility reports external ash on the server. It runs after SingleItemRecipe.matches
 * returns and only ever turns a true result into false.
 */
package jp.obronia.mixin;

import jp.obronia.AshCompatibility;
import jp.obronia.Obronia;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SingleItemRecipe.class)
public class AshRecipeMixin {
	@Inject(method = "matches(Lnet/minecraft/world/item/crafting/SingleRecipeInput;Lnet/minecraft/world/level/Level;)Z", at = @At("RETURN"), cancellable = true)
	private void preferExistingAsh(SingleRecipeInput input, Level level, CallbackInfoReturnable<Boolean> info) {
		// The cheap checks come first. The level must be a ServerLevel because externalAsh takes
		// one, so client-side matching is never changed.
		if (info.getReturnValue() && input.item().is(Items.LEAF_LITTER) && level instanceof ServerLevel serverLevel) {
			SingleItemRecipe recipe = (SingleItemRecipe) (Object) this;
			// assemble builds the output only to compare it with WOOD_ASH. The SMELTING check
			// leaves blasting, smoking and campfire recipes alone.
			if (recipe.getType() == RecipeType.SMELTING && recipe.assemble(input).is(Obronia.WOOD_ASH)
					&& !AshCompatibility.externalAsh(serverLevel).isEmpty()) {
				info.setReturnValue(false);
			}
		}
	}
}
