// Stand-in for Minecraft's Merchant: something with offers that a player trades with through a MerchantMenu.
package net.minecraft.world.item.trading;

import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    void notifyTrade(MerchantOffer offer);

    SoundEvent getNotifyTradeSound();

    boolean showProgressBar();

    boolean canRestock();

    default void openTradingScreen(Player player, Component title, int level) {
        OptionalInt id = player.openMenu(new SimpleMenuProvider((containerId, inventory, p) -> new MerchantMenu(containerId, inventory, this), title));
        if (id.isPresent() && !getOffers().isEmpty()) {
            // Villager experience is sent as 0 here; vanilla sends the merchant's own experience.
            player.sendMerchantOffers(id.getAsInt(), getOffers(), level, 0, showProgressBar(), canRestock());
        }
    }
}
