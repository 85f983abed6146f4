/*
 * Keeps a barrel item's model and tooltip in step with the portion count that
 * JarBlockEntity.barrelPortions reads from the stack. Each inventory tick calls updateAppearance,
 * which stores that state as the first float of the custom model data, and the tooltip reads the
 * same count.
 */
package jp.obronia;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.TooltipDisplay;

// A barrel holding portions of Yashiori. Its model and tooltip show whether it is
// empty or filled.
public final class YashioriBarrel extends Item {
	public YashioriBarrel(Properties properties) {
		super(properties);
	}

	// Shown sealed whenever contents remain, open when the barrel is empty.
	public static void updateAppearance(ItemStack barrel) {
		// Any count other than zero maps to 1, so 3 portions gives 1f and 0 gives 0f.
		float sealed = JarBlockEntity.barrelPortions(barrel) == 0 ? 0f : 1f;
		CustomModelData current = barrel.get(DataComponents.CUSTOM_MODEL_DATA);
		// The component is rewritten only when it is missing, has no first float, or differs,
		// leaving an unchanged stack untouched on every tick.
		if (current == null || current.getFloat(0) == null || current.getFloat(0) != sealed) {
			barrel.set(DataComponents.CUSTOM_MODEL_DATA,
					new CustomModelData(List.of(sealed), List.of(), List.of(), List.of()));
		}
	}

	@Override
	public void inventoryTick(ItemStack barrel, ServerLevel level, Entity holder, EquipmentSlot slot) {
		super.inventoryTick(barrel, level, holder, slot);
		// Running each tick lets the model follow portion changes made elsewhere.
		updateAppearance(barrel);
	}

	@Override
	public void appendHoverText(ItemStack barrel, TooltipContext context, TooltipDisplay display,
			Consumer<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(barrel, context, display, tooltip, flag);
		int portions = JarBlockEntity.barrelPortions(barrel);
		// For example, 0 portions adds only the empty line, while 3 portions adds the contents
		// line and then the Orochi line.
		if (portions == 0) {
			tooltip.accept(Component.translatable("tooltip.obronia.barrel_empty"));
		} else {
			tooltip.accept(Component.translatable("tooltip.obronia.barrel_contents"));
		}
		if (portions > 0) {
			tooltip.accept(Component.translatable("tooltip.obronia.yashiori_only_orochi"));
		}
	}
}
