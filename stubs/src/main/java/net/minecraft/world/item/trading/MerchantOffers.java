// Stand-in for Minecraft's MerchantOffers: a merchant's list of offers.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import net.minecraft.world.item.ItemStack;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffer getRecipeFor(ItemStack first, ItemStack second, int selectionHint) {
        if (selectionHint > 0 && selectionHint < size()) {
            MerchantOffer hinted = get(selectionHint);
            return hinted.satisfiedBy(first, second) ? hinted : null;
        }
        for (MerchantOffer offer : this) {
            if (offer.satisfiedBy(first, second)) return offer;
        }
        return null;
    }
}
