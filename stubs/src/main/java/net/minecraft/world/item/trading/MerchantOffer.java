// Stand-in for Minecraft's MerchantOffer: costs, result, uses and price adjustments of one trade.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * There is no reward-experience flag as in vanilla, and demand changes only through the
 * constructor or load, because vanilla's demand update and use reset are not here.
 */
public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;
    private int demand;
    private int specialPriceDiff;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, Optional.empty(), result, 0, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier, int demand) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public Optional<ItemCost> getItemCostB() {
        return costB;
    }

    public ItemStack getCostA() {
        int base = baseCostA.count();
        int extra = Math.max(0, (int) Math.floor(base * demand * priceMultiplier));
        return baseCostA.itemStack().copyWithCount(Math.clamp(base + extra + specialPriceDiff, 1, baseCostA.itemStack().getMaxStackSize()));
    }

    public ItemStack getResult() {
        return result;
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public int getXp() {
        return xp;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public int getDemand() {
        return demand;
    }

    public int getSpecialPriceDiff() {
        return specialPriceDiff;
    }

    public void setSpecialPriceDiff(int specialPriceDiff) {
        this.specialPriceDiff = specialPriceDiff;
    }

    public void increaseUses() {
        uses++;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public boolean satisfiedBy(ItemStack first, ItemStack second) {
        ItemStack costA = getCostA();
        if (!baseCostA.test(first) || first.getCount() < costA.getCount()) return false;
        if (costB.isEmpty()) return second.isEmpty();
        return costB.get().test(second) && second.getCount() >= costB.get().count();
    }

    public boolean take(ItemStack first, ItemStack second) {
        if (!satisfiedBy(first, second)) return false;
        first.shrink(getCostA().getCount());
        costB.ifPresent(cost -> second.shrink(cost.count()));
        return true;
    }

    public void save(ValueOutput output) {
        output.store("buy", ItemStack.CODEC, baseCostA.itemStack());
        costB.ifPresent(cost -> output.store("buyB", ItemStack.CODEC, cost.itemStack()));
        output.store("sell", ItemStack.CODEC, result);
        output.putInt("uses", uses);
        output.putInt("maxUses", maxUses);
        output.putInt("xp", xp);
        output.putFloat("priceMultiplier", priceMultiplier);
        output.putInt("demand", demand);
        output.putInt("specialPrice", specialPriceDiff);
    }

    public static MerchantOffer load(ValueInput input) {
        Optional<ItemStack> buy = input.read("buy", ItemStack.CODEC);
        Optional<ItemStack> sell = input.read("sell", ItemStack.CODEC);
        if (buy.isEmpty() || sell.isEmpty() || buy.get().isEmpty()) return null;
        Optional<ItemCost> costB = input.read("buyB", ItemStack.CODEC).filter(stack -> !stack.isEmpty())
            .map(stack -> new ItemCost(stack.getItem(), stack.getCount()));
        MerchantOffer offer = new MerchantOffer(new ItemCost(buy.get().getItem(), buy.get().getCount()), costB, sell.get(),
            input.getIntOr("uses", 0), input.getIntOr("maxUses", 1), input.getIntOr("xp", 0),
            input.getFloatOr("priceMultiplier", 0.0F), input.getIntOr("demand", 0));
        offer.setSpecialPriceDiff(input.getIntOr("specialPrice", 0));
        return offer;
    }
}
