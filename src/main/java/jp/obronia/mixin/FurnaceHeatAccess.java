/*
 * Exposes private furnace block entity members to mod code: remaining and total burn time, the
 * item list, and the fuel duration and fuel consumption methods.
 */
package jp.obronia.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AbstractFurnaceBlockEntity.class)
public interface FurnaceHeatAccess {
	@Accessor("litTimeRemaining")
	int obronia$heat();

	/**
	 * This setter shares its name with the getter above, and both act on the same
	 * remaining-burn-ticks field.
	 */
	@Accessor("litTimeRemaining")
	void obronia$heat(int heat);

	@Accessor("litTotalTime")
	void obronia$duration(int duration);

	@Accessor("items")
	NonNullList<ItemStack> obronia$items();

	@Invoker("getBurnDuration")
	int obronia$burnDuration(ServerLevel level, ItemStack fuel);

	/**
	 * Static invokers need a body, but Mixin replaces it. The throw runs only if the mixin was not
	 * applied.
	 */
	@Invoker("consumeFuel")
	static void obronia$consumeFuel(ServerLevel level, BlockPos pos, NonNullList<ItemStack> items, ItemStack fuel) {
		throw new AssertionError("mixin");
	}
}
