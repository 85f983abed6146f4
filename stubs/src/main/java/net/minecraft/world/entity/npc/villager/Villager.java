// Stand-in for Minecraft's Villager: a profession-less villager with no trades of its own.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private static final SoundEvent TRADE_SOUND = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("entity.villager.yes"));

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // This is always null here, while Minecraft creates a baby villager.
        return null;
    }

    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
    }

    @Override
    protected void updateTrades(ServerLevel level) {
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return TRADE_SOUND;
    }
}
