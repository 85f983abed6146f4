// Stand-in for Minecraft's DispenserMenu: a 3x3 grid of container slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class DispenserMenu extends AbstractContainerMenu {
    private final Container dispenser;

    public DispenserMenu(int containerId, Inventory inventory, Container container) {
        super(containerId);
        this.dispenser = container;
        // No check that the container has nine slots, unlike Minecraft, which throws when it is
        // smaller.
        container.startOpen(inventory.player);
        add3x3GridSlots(container, 62, 17);
        addStandardInventorySlots(inventory, 8, 84);
    }

    protected void add3x3GridSlots(Container container, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) addSlot(new Slot(container, col + row * 3, x + col * 18, y + row * 18));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveBetween(player, index, 9);
    }

    @Override
    public boolean stillValid(Player player) {
        return dispenser.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        dispenser.stopOpen(player);
    }
}
