// Stand-in for Minecraft's MerchantContainer: two payment slots and a result slot showing the matching offer.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantContainer extends SimpleContainer {
    private final Merchant merchant;
    private MerchantOffer activeOffer;
    private int selectionHint;

    public MerchantContainer(Merchant merchant) {
        super(3);
        this.merchant = merchant;
    }

    public MerchantOffer getActiveOffer() {
        return activeOffer;
    }

    public void setSelectionHint(int selectionHint) {
        this.selectionHint = selectionHint;
        updateSellItem();
    }

    public void updateSellItem() {
        activeOffer = null;
        ItemStack a = getItem(0);
        ItemStack b = getItem(1);
        ItemStack result = ItemStack.EMPTY;
        if (a.isEmpty()) a = b;
        if (!a.isEmpty()) {
            MerchantOffers offers = merchant.getOffers();
            MerchantOffer found = offers.getRecipeFor(getItem(0), getItem(1), selectionHint);
            // Retries with swapped payments only when nothing matched, not also on an out-of-stock
            // match as Minecraft does, and never calls the merchant's notifyTradeUpdated.
            if (found == null) found = offers.getRecipeFor(getItem(1), getItem(0), selectionHint);
            if (found != null && !found.isOutOfStock()) {
                activeOffer = found;
                result = found.assemble();
            }
        }
        super.setItem(2, result);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        if (slot == 2) return count > 0 ? removeItemNoUpdate(2) : ItemStack.EMPTY;
        ItemStack taken = super.removeItem(slot, count);
        updateSellItem();
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        super.setItem(slot, stack);
        if (slot != 2) updateSellItem();
    }

    @Override
    public boolean stillValid(Player player) {
        return merchant.getTradingPlayer() == player;
    }
}
