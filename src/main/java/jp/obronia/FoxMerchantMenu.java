/*
 * Replaces the vanilla result-slot handling of a merchant screen for a FoxVillager with its own
 * server-side trade. Plain clicks and shift-clicks on result slot 2, and quick moves from it, all
 * go to trade. Trade validates the active offer, takes the payment from the two input slots, and
 * asks the fox to settle the offer for the stack to hand over. That stack then goes onto the
 * cursor or into the inventory. Double-click collecting and drag actions are dropped for every
 * slot.
 */
package jp.obronia;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

public final class FoxMerchantMenu extends MerchantMenu {
    private final FoxVillager fox;

    public FoxMerchantMenu(int containerId, Inventory inventory, FoxVillager fox) {
        super(containerId, inventory, fox);
        this.fox = fox;
        this.setShowProgressBar(false);
    }

    /**
     * Sums the room for stack over the main inventory slots. An empty slot counts as a full stack
     * of it, a slot with the same item and components counts its remaining space, and any other
     * slot counts nothing. Returns true as soon as the room reaches the stack's count: for 20
     * items, a slot holding 60 of 64 gives 4, then an empty slot gives 68, so true.
     */
    private boolean fits(Inventory inventory, ItemStack stack) {
        int free = 0;
        for (int index = 0; index < Inventory.INVENTORY_SIZE; index++) {
            var current = inventory.getItem(index);
            if (current.isEmpty()) {
                free += stack.getMaxStackSize();
            } else if (ItemStack.isSameItemSameComponents(current, stack)) {
                free += Math.max(0, current.getMaxStackSize() - current.getCount());
            }
            if (free >= stack.getCount()) {
                return true;
            }
        }
        return false;
    }

    private ItemStack trade(Player player, boolean quickMove) {
        // Trades run only on the server, only while the menu is still valid, and never for a fox
        // whose role is 0.
        if (player.level().isClientSide() || !stillValid(player) || fox.role() == 0) {
            return ItemStack.EMPTY;
        }

        var container = (MerchantContainer) slots.get(0).container;
        var offer = container.getActiveOffer();
        // The offer must still be in the fox's own list, so an active offer that is no longer
        // there is refused; an empty result slot also aborts.
        if (offer == null || offer.isOutOfStock() || slots.get(2).getItem().isEmpty() || !fox.getOffers().contains(offer)) {
            return ItemStack.EMPTY;
        }
        // A shift-click needs room for whatever stack settle may return: the real result unless
        // deception is certain, and the fake result unless deception is impossible. Both are
        // checked when the chance lies strictly between 0 and 1.
        if (quickMove) {
            if (FoxVillager.deceptionChance(offer) < 1.0 && !fits(player.getInventory(), offer.getResult())) {
                return ItemStack.EMPTY;
            }
            if (FoxVillager.deceptionChance(offer) > 0.0 && !fits(player.getInventory(), FoxVillager.fakeResult(offer))) {
                return ItemStack.EMPTY;
            }
        } else if (!getCarried().isEmpty()) {
            return ItemStack.EMPTY;
        }

        var sold = container.getItem(0);
        var bought = container.getItem(1);
        // The payment may sit in either input order, so both orders are tried, first to check it
        // and then to take it.
        if (!offer.satisfiedBy(sold, bought) && !offer.satisfiedBy(bought, sold)) {
            return ItemStack.EMPTY;
        }
        if (!offer.take(sold, bought) && !offer.take(bought, sold)) {
            return ItemStack.EMPTY;
        }

        var result = fox.settle(offer);
        fox.notifyTrade(offer);
        // take shrinks these stacks, so they are written back before updateSellItem recomputes the
        // result slot from what payment is left.
        container.setItem(0, sold);
        container.setItem(1, bought);
        container.updateSellItem();
        // Copied before Inventory.add, which can shrink result while merging it; the copy is what
        // the caller gets back.
        var preview = result.copy();
        if (quickMove) {
            // Whatever the inventory cannot hold is dropped at the player's position.
            if (!player.getInventory().add(result)) {
                Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), result);
            }
        } else {
            setCarried(result);
        }
        player.level().playSound(null, fox.blockPosition(), fox.getNotifyTradeSound(), SoundSource.NEUTRAL, 0.25f, 1.0f);
        broadcastChanges();
        return preview;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput action, Player player) {
        if (action == ContainerInput.PICKUP_ALL || action == ContainerInput.QUICK_CRAFT) {
            return;
        }
        // Slot 2 is the result slot; only pickup and quick move trade there, and any other action
        // on it does nothing.
        if (slotId == 2) {
            if (action == ContainerInput.PICKUP) {
                trade(player, false);
            } else if (action == ContainerInput.QUICK_MOVE) {
                trade(player, true);
            }
            return;
        }
        super.clicked(slotId, button, action, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // Shift-clicking the result slot trades and returns the stack given, or EMPTY when the
        // trade is refused.
        return slot == 2 ? trade(player, true) : super.quickMoveStack(player, slot);
    }
}
