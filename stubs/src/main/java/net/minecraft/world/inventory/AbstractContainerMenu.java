// Stand-in for Minecraft's AbstractContainerMenu: a list of slots, the carried stack and the click rules between them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addStandardInventorySlots(Container inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, x + col * 18, y + 58));
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * Does nothing here, whereas Minecraft's version sends the changed slots and the carried stack
     * to the menu's listeners.
     */
    public void broadcastChanges() {
    }

    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) {
                Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), carried);
            }
            carried = ItemStack.EMPTY;
        }
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if ((input == ContainerInput.PICKUP || input == ContainerInput.THROW) && !carried.isEmpty()) {
                ItemStack dropped = button == 0 ? carried : carried.split(1);
                if (button == 0) carried = ItemStack.EMPTY;
                Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), dropped);
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        switch (input) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case SWAP -> {
                int hotbar = button == Inventory.SLOT_OFFHAND ? Inventory.SLOT_OFFHAND : button;
                Inventory inventory = player.getInventory();
                ItemStack held = inventory.getItem(hotbar);
                ItemStack inSlot = slot.getItem();
                if (!slot.mayPickup(player) || !held.isEmpty() && !slot.mayPlace(held)) return;
                inventory.setItem(hotbar, inSlot);
                slot.set(held);
                if (!inSlot.isEmpty()) slot.onTake(player, inSlot);
            }
            case CLONE -> {
                if (player.getAbilities().instabuild && carried.isEmpty() && slot.hasItem()) {
                    carried = slot.getItem().copyWithCount(slot.getItem().getMaxStackSize());
                }
            }
            case THROW -> {
                if (!carried.isEmpty() || !slot.hasItem() || !slot.mayPickup(player)) return;
                ItemStack thrown = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                slot.onTake(player, thrown);
                Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), thrown);
            }
            case PICKUP_ALL -> {
                if (carried.isEmpty()) return;
                for (Slot other : slots) {
                    if (carried.getCount() >= carried.getMaxStackSize()) break;
                    if (other == slot || !other.hasItem() || !other.mayPickup(player)
                            || !ItemStack.isSameItemSameComponents(other.getItem(), carried)) continue;
                    ItemStack taken = other.remove(carried.getMaxStackSize() - carried.getCount());
                    other.onTake(player, taken);
                    carried.grow(taken.getCount());
                }
            }
            // Drag clicks are ignored here, whereas Minecraft spreads the carried stack over the
            // slots that were dragged across.
            case QUICK_CRAFT -> {
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (inSlot.isEmpty() || !slot.mayPickup(player)) return;
            int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
            ItemStack taken = slot.remove(amount);
            slot.onTake(player, taken);
            carried = taken;
        } else if (slot.mayPlace(carried)) {
            if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
                ItemStack part = button == 0 ? carried : carried.split(1);
                ItemStack rest = slot.safeInsert(part);
                if (button == 0) carried = rest;
                else if (!rest.isEmpty()) carried.grow(rest.getCount());
                if (carried.isEmpty()) carried = ItemStack.EMPTY;
            } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.set(carried);
                slot.onTake(player, inSlot);
                carried = inSlot;
            }
        } else if (slot.mayPickup(player) && ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int moved = Math.min(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount());
            if (moved > 0) {
                ItemStack taken = slot.remove(moved);
                slot.onTake(player, taken);
                carried.grow(taken.getCount());
            }
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack current = slot.getItem();
                if (pass == 0 ? current.isEmpty() || !ItemStack.isSameItemSameComponents(current, stack) : !current.isEmpty()) continue;
                if (!slot.mayPlace(stack)) continue;
                int before = stack.getCount();
                slot.safeInsert(stack);
                moved |= stack.getCount() != before;
            }
        }
        return moved;
    }

    /**
     * This helper has no counterpart in Minecraft's class.
     */
    protected ItemStack quickMoveBetween(Player player, int index, int containerSlots) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < containerSlots
            ? moveItemStackTo(stack, containerSlots, slots.size(), true)
            : moveItemStackTo(stack, 0, containerSlots, false);
        if (!moved) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        slot.onTake(player, original);
        return original;
    }
}
