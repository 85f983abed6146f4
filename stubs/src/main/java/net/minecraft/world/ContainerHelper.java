// Stand-in for Minecraft's ContainerHelper: saves and loads a stack list as a slot-indexed list.
package net.minecraft.world;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {}

    public static void saveAllItems(ValueOutput output, List<ItemStack> items) {
        ValueOutput.ValueOutputList list = output.childrenList("Items");
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            ValueOutput slot = list.addChild();
            slot.putInt("Slot", i);
            slot.store("Item", ItemStack.CODEC, stack);
        }
    }

    public static void loadAllItems(ValueInput input, List<ItemStack> items) {
        // Every slot is emptied first here; the game's loadAllItems only sets the slots that were
        // saved.
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        for (ValueInput slot : input.childrenListOrEmpty("Items")) {
            int i = slot.getIntOr("Slot", -1);
            if (i >= 0 && i < items.size()) items.set(i, slot.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
