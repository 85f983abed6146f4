// Stand-in for Minecraft's AbstractVillager: a merchant mob with lazily built offers and a trading player.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class AbstractVillager extends AgeableMob implements Merchant {
    protected MerchantOffers offers;
    private Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    @Override
    public void setTradingPlayer(Player player) {
        tradingPlayer = player;
    }

    @Override
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    @Override
    public MerchantOffers getOffers() {
        // On the client this still builds empty offers, while the game's getOffers throws an
        // IllegalStateException.
        if (offers == null) {
            offers = new MerchantOffers();
            if (level() instanceof ServerLevel level) updateTrades(level);
        }
        return offers;
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // The game's villager also resets its ambient sound timer and fires the trade criteria
        // trigger for server players here, while this one only counts the use and gives xp.
        offer.increaseUses();
        rewardTradeXp(offer);
    }

    @Override
    public boolean showProgressBar() {
        return true;
    }

    @Override
    public boolean canRestock() {
        return false;
    }

    protected abstract void rewardTradeXp(MerchantOffer offer);

    protected abstract void updateTrades(ServerLevel level);

    @Override
    public void aiStep() {
        super.aiStep();
        if (tradingPlayer != null && (!tradingPlayer.isAlive() || tradingPlayer.containerMenu == null
                || distanceToSqr(tradingPlayer) > 256.0)) {
            tradingPlayer = null;
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (offers == null) return;
        ValueOutput.ValueOutputList list = output.childrenList("Offers");
        for (MerchantOffer offer : offers) offer.save(list.addChild());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        if (!input.childrenListOrEmpty("Offers").iterator().hasNext()) return;
        offers = new MerchantOffers();
        for (ValueInput child : input.childrenListOrEmpty("Offers")) {
            MerchantOffer offer = MerchantOffer.load(child);
            if (offer != null) offers.add(offer);
        }
    }
}
