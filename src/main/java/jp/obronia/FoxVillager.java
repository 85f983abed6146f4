/*
 * Defines a fox trader mob that is given a random role and appearance, builds a fixed set of
 * offers for its role, and can hand back a leaf-litter stack instead of an offer's real result.
 * The role and appearance are kept in synched entity data. updateTrades fills the offer list that
 * the trading menu shows, deceptionChance and fakeResult decide what a trade pays out through
 * settle, and mobInteract opens that menu. Saving writes role, appearance, a schema marker and the
 * home position. Loading reads them back, then rewrites saved offers that match set price and
 * result patterns into the current offer shapes.
 */
package jp.obronia;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

// A profession-less fox trader. Role 0 is a resident that does not trade; roles 1 and 2 sell
// different offer sets.
public final class FoxVillager extends AbstractVillager {
    /**
     * Role index, kept in 0..2 by every setter in this class: 0 is a resident with no trades, 1
     * and 2 pick the offer set built in updateTrades.
     */
    private static final EntityDataAccessor<Integer> ROLE =
            SynchedEntityData.defineId(FoxVillager.class, EntityDataSerializers.INT);
    /**
     * Appearance index in 0..2, set at random in the constructor and clamped in configure and on
     * load.
     */
    private static final EntityDataAccessor<Integer> APPEARANCE =
            SynchedEntityData.defineId(FoxVillager.class, EntityDataSerializers.INT);

    public FoxVillager(EntityType<? extends FoxVillager> type, Level level) {
        super(type, level);
        // defineSynchedData has already registered both keys with 0 during the super constructor,
        // so these sets overwrite valid entries. A fresh fox is never a resident: it gets role 1
        // or 2 with equal odds and one of three appearances.
        this.entityData.set(ROLE, this.random.nextBoolean() ? 1 : 2);
        this.entityData.set(APPEARANCE, this.random.nextInt(3));
        // Let the fox walk through doors.
        this.getNavigation().setCanOpenDoors(true);
        // Never despawn.
        this.setPersistenceRequired();
    }

    /**
     * Base attributes for the entity type; FOLLOW_RANGE 16 bounds how far the navigation and look
     * goals can track a target.
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults of 0 only last until the constructor or a load overwrites them.
        builder.define(ROLE, 0);
        builder.define(APPEARANCE, 0);
    }

    public int role() { return this.entityData.get(ROLE); }
    public int appearance() { return this.entityData.get(APPEARANCE); }

    // Sets role and appearance (each clamped to 0..2) and drops the current offers.
    public void configure(int roleIndex, int appearance) {
        // Clamping keeps role() inside the three cases updateTrades handles; for example
        // configure(5, -1) gives role 2 and appearance 0.
        this.entityData.set(ROLE, Math.max(0, Math.min(2, roleIndex)));
        this.entityData.set(APPEARANCE, Math.max(0, Math.min(2, appearance)));
        this.offers = null; // rebuilt for the new role on next access
    }

    // Stop and face the player while trading.
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 1 with MOVE and LOOK flags outranks the stroll and look goals below, so while
        // isTrading() is true those goals cannot run and the fox stays put.
        this.goalSelector.addGoal(1, new Goal() {
            {
                setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
            }

            @Override
            public boolean canUse() {
                return FoxVillager.this.isTrading();
            }

            @Override
            public void tick() {
                // Stopping navigation every tick cancels any path that was started before the
                // trade began.
                FoxVillager.this.getNavigation().stop();
                if (FoxVillager.this.getTradingPlayer() != null) {
                    FoxVillager.this.getLookControl().setLookAt(FoxVillager.this.getTradingPlayer(), 30.0F, 30.0F);
                }
            }
        });
        // Door opening also needs setCanOpenDoors(true) from the constructor, so the navigation
        // plans paths through doors.
        this.goalSelector.addGoal(2, new OpenDoorGoal(this, true));
        // PanicGoal shares priority 2 with the door goal; the goal selector runs both whenever
        // their flags do not conflict.
        this.goalSelector.addGoal(2, new PanicGoal(this, 1.3D));
        this.goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 0.9D));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    // Fox villagers never attack.
    @Override
    public boolean canAttack(LivingEntity target) {
        return false;
    }

    // Fox villagers do not breed.
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    // Trades give no merchant XP.
    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
    }

    /**
     * The menu is also sent with the progress bar off in openTradingScreen, so both paths agree.
     */
    @Override
    public boolean showProgressBar() {
        return false;
    }

    /**
     * With canRestock false, offers are never refreshed, which is why each offer is created with
     * Integer.MAX_VALUE uses.
     */
    @Override
    public boolean canRestock() {
        return false;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.FOX_AMBIENT;
    }

    @Override
    protected void updateTrades(ServerLevel level) {
        // Residents keep an empty offer list; openTradingScreen and mobInteract also refuse to
        // trade with role 0.
        if (role() == 0) return; // residents do not trade
        // Role 1 appends, in order, aburaage, one random food, one enchanted tool and gold ore;
        // role 2 appends food, tool, diamond and aburaage. The sushi buy offer comes last for
        // both, so each trading fox ends with five offers.
        if (role() == 1) {
            sell(Obronia.ABURAAGE, 2, 1);                          // 1 emerald -> 2 aburaage
            // Picks one of four foods; its stack size is then rolled small or large in
            // sellQuantity.
            sellQuantity(new Item[]{Obronia.ONIGIRI, Obronia.CUCUMBER, Items.BREAD, Items.COOKED_COD}[this.random.nextInt(4)]);
            sellTool(level);
            sell(Items.GOLD_ORE, 1, 4);                               // 4 emeralds -> 1 gold ore
        } else {
            sellQuantity(new Item[]{Obronia.ONIGIRI, Obronia.CUCUMBER, Items.BREAD, Items.COOKED_CHICKEN}[this.random.nextInt(4)]);
            sellTool(level);
            sell(Items.DIAMOND, 1, 5);                                // 5 emeralds -> 1 diamond
            sell(Obronia.ABURAAGE, 2, 1);                          // 1 emerald -> 2 aburaage
        }
        // Both roles buy two inari sushi for one emerald, without a use limit.
        this.offers.add(new MerchantOffer(
                new ItemCost(Obronia.INARI_SUSHI, 2), new ItemStack(Items.EMERALD, 1),
                Integer.MAX_VALUE, 0, 0.0f));
    }

    // The tool with Efficiency III and Unbreaking II.
    private ItemStack enchantedTool(Item tool) {
        ItemStack stack = new ItemStack(tool);
        // The enchantment registry comes from the fox's level, so this needs a level with registry
        // access and throws if either enchantment is missing.
        Registry<Enchantment> enchantments =
                this.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        stack.enchant(enchantments.getOrThrow(Enchantments.EFFICIENCY), 3);
        stack.enchant(enchantments.getOrThrow(Enchantments.UNBREAKING), 2);
        return stack;
    }

    // One enchanted iron tool of a random kind for 3 or 10 emeralds.
    private void sellTool(ServerLevel level) {
        // Each of the four iron tools is equally likely, and the price is 3 or 10 emeralds with
        // equal odds. deceptionChance later uses that price to decide whether the tool is fake.
        Item tool = new Item[]{Items.IRON_SHOVEL, Items.IRON_PICKAXE, Items.IRON_AXE,
                Items.IRON_HOE}[this.random.nextInt(4)];
        this.offers.add(new MerchantOffer(
                new ItemCost(Items.EMERALD, this.random.nextBoolean() ? 3 : 10),
                enchantedTool(tool), Integer.MAX_VALUE, 0, 0.0f));
    }

    /**
     * Plain emerald purchase with no second cost, unlimited uses, no XP and a price multiplier of
     * 0, so demand does not change the price.
     */
    private void sell(Item result, int count, int emeralds) {
        this.offers.add(new MerchantOffer(
                new ItemCost(Items.EMERALD, emeralds), new ItemStack(result, count),
                Integer.MAX_VALUE, 0, 0.0f));
    }

    // Stack size of a food offer, small or large; 0 for items that are not sold this way.
    private static int quantity(Item result, boolean large) {
        // Every item passed by sellQuantity is covered here. The large size also marks the
        // deceptive variant, for example bread rolled large gives 10 and is always faked, while 6
        // is honest.
        if (result == Items.BREAD || result == Obronia.ONIGIRI) return large ? 10 : 6;
        if (result == Obronia.CUCUMBER) return large ? 8 : 4;
        if (result == Items.COOKED_COD || result == Items.COOKED_CHICKEN) return large ? 12 : 8;
        return 0;
    }

    private void sellQuantity(Item result) {
        // A coin flip chooses between the small and large count, so each food offer has an even
        // chance of being the large one.
        int count = quantity(result, this.random.nextBoolean());
        this.offers.add(new MerchantOffer(
                new ItemCost(Items.EMERALD, 1), new ItemStack(result, count),
                Integer.MAX_VALUE, 0, 0.0f));
    }

    /**
     * Matches only the four iron tools that sellTool and the load rewrite can produce.
     */
    private static boolean ironTool(ItemStack stack) {
        return stack.is(Items.IRON_SHOVEL) || stack.is(Items.IRON_PICKAXE)
                || stack.is(Items.IRON_AXE) || stack.is(Items.IRON_HOE);
    }

    // Chance that a trade hands out the fake result instead of the real one.
    public static double deceptionChance(MerchantOffer offer) {
        // Cases are checked in order: iron tools first, then aburaage, then foods, then everything
        // else.
        Item bought = offer.getResult().getItem();
        if (ironTool(offer.getResult())) {
            // Only the 3-emerald tool is always fake; the same tool priced at 10 emeralds is
            // always honest.
            if (offer.getItemCostA().itemStack().is(Items.EMERALD) && offer.getItemCostA().count() == 3) return 1.0D;
            return 0.0D;
        }
        if (bought == Obronia.ABURAAGE) return 0.0D; // aburaage is always honest
        // A positive large count means the item is one of the foods. A result equal to that count
        // (for example 8 cucumbers) is always fake, and the small size is honest.
        int largeCount = quantity(bought, true);
        if (largeCount > 0) {
            if (offer.getResult().getCount() == largeCount) return 1.0D;
            return 0.0D;
        }
        // Diamond and gold ore are faked 90% of the time. Any other result, including the emerald
        // paid for inari sushi, falls through to 50%.
        return bought == Items.DIAMOND || bought == Items.GOLD_ORE ? 0.9D : 0.5D;
    }

    public static ItemStack fakeResult(MerchantOffer offer) {
        // The fake keeps the offer's result count, so 12 cooked cod becomes 12 leaf litter.
        return new ItemStack(Items.LEAF_LITTER, offer.getResult().getCount());
    }

    public ItemStack settle(MerchantOffer offer) {
        double chance = deceptionChance(offer);
        // A chance of 1.0 skips the random roll, and 0.0 never rolls. For 0.9, a nextDouble()
        // below 0.9 returns the fake.
        if (chance >= 1.0D || (chance > 0.0D && this.random.nextDouble() < chance)) {
            return fakeResult(offer);
        }
        return offer.assemble();
    }

    @Override
    public void openTradingScreen(Player player, Component title, int level) {
        // The requested level is ignored. Only server players can open the menu, and residents
        // never get one.
        if (!(player instanceof ServerPlayer serverPlayer) || role() == 0) return;
        OptionalInt id = player.openMenu(new SimpleMenuProvider(
                (syncId, inventory, ignoredPlayer) -> new FoxMerchantMenu(syncId, inventory, this),
                Component.translatable("container.obronia.fox_store")));
        // Offers are only sent when the menu actually opened, using level 1, 0 XP, and no progress
        // bar or restock.
        if (id.isPresent()) {
            serverPlayer.sendMerchantOffers(id.getAsInt(), getOffers(), 1, 0, false, false);
        } else {
            // Clearing the trading player when no menu opened ends isTrading(), which releases the
            // priority-1 goal so the fox can move again.
            setTradingPlayer(null);
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // All trade handling runs on the server; the client only reports success.
        if (!this.level().isClientSide()) {
            if (role() == 0) {
                player.sendOverlayMessage(Component.translatable("message.obronia.fox_resident"));
                return InteractionResult.SUCCESS;
            }
            // A fox already trading with another player ignores this one, but the method still
            // returns SUCCESS.
            if (this.getTradingPlayer() == null || this.getTradingPlayer() == player) {
                this.setTradingPlayer(player);
                openTradingScreen(player, this.getDisplayName(), 1);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Always writing schema 1 means a reloaded save skips the food re-roll in
        // readAdditionalSaveData.
        output.putInt("FoxTradeSchema", 1);
        output.putInt("FoxRole", role());
        output.putInt("FoxAppearance", appearance());
        // Keep the home position across reloads.
        if (hasHome()) {
            output.putInt("FoxHomeX", getHomePosition().getX());
            output.putInt("FoxHomeY", getHomePosition().getY());
            output.putInt("FoxHomeZ", getHomePosition().getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Out-of-range or missing values load as in 0..2, with 0 as the default, so a save without
        // FoxRole loads as a resident.
        this.entityData.set(ROLE, Math.max(0, Math.min(2, input.getIntOr("FoxRole", 0))));
        this.entityData.set(APPEARANCE, Math.max(0, Math.min(2, input.getIntOr("FoxAppearance", 0))));
        // Integer.MIN_VALUE stands for a missing FoxHomeY, so the home is restored only when
        // addAdditionalSaveData wrote it.
        int homeY = input.getIntOr("FoxHomeY", Integer.MIN_VALUE);
        if (homeY != Integer.MIN_VALUE) {
            setHomeTo(new BlockPos(input.getIntOr("FoxHomeX", 0), homeY, input.getIntOr("FoxHomeZ", 0)), 18);
        }
        // Reprice saved offers: gold ore for 1 emerald becomes 4 emeralds, and 1 inari sushi for
        // 3 emeralds becomes 2 inari sushi for 1 emerald.
        if (role() > 0 && this.offers != null) {
            // These rewrites run on the offers loaded by super.readAdditionalSaveData and only
            // touch offers that match a pattern exactly.
            for (int i = 0; i < this.offers.size(); i++) {
                MerchantOffer offer = this.offers.get(i);
                // Both patterns require a single cost with no second item, so any offer with a
                // second cost is left as it is.
                boolean oldDeception = offer.getResult().is(Items.GOLD_ORE) && offer.getResult().getCount() == 1
                        && offer.getItemCostA().itemStack().is(Items.EMERALD) && offer.getItemCostA().count() == 1
                        && offer.getItemCostB().isEmpty();
                boolean oldSushiSale = offer.getResult().is(Items.EMERALD) && offer.getResult().getCount() == 3
                        && offer.getItemCostA().itemStack().is(Obronia.INARI_SUSHI)
                        && offer.getItemCostA().count() == 1 && offer.getItemCostB().isEmpty();
                if (!oldDeception && !oldSushiSale) continue;
                // The replacement keeps the uses, max uses, XP, multiplier, demand and special
                // price of the offer it replaces, so trade state carries over.
                MerchantOffer replacement = new MerchantOffer(
                        new ItemCost(oldDeception ? Items.EMERALD : Obronia.INARI_SUSHI, oldDeception ? 4 : 2),
                        offer.getItemCostB(), oldDeception ? offer.getResult().copy() : new ItemStack(Items.EMERALD),
                        offer.getUses(), offer.getMaxUses(), offer.getXp(),
                        offer.getPriceMultiplier(), offer.getDemand());
                replacement.setSpecialPriceDiff(offer.getSpecialPriceDiff());
                this.offers.set(i, replacement);
            }
        }
        // Saves without a trade schema: re-roll the stack size of old fixed-size food offers.
        if (input.getIntOr("FoxTradeSchema", 0) < 1 && role() > 0 && this.offers != null) {
            for (MerchantOffer offer : this.offers) {
                ItemStack result = offer.getResult();
                Item item = result.getItem();
                // Counts of 2 or 10 count as fixed sizes for foods; only items with a positive
                // quantity() pass the check below.
                boolean oldFixedSize = item == Items.COAL || item == Items.IRON_ORE
                        ? result.getCount() == 2 : result.getCount() == 2 || result.getCount() == 10;
                if (quantity(item, true) > 0 && oldFixedSize
                        && offer.getItemCostA().itemStack().is(Items.EMERALD)
                        && offer.getItemCostA().count() == 1 && offer.getItemCostB().isEmpty()) {
                    // The count is changed on the stack returned by getResult(), and the new size
                    // is rolled small or large like a new offer.
                    result.setCount(quantity(item, this.random.nextBoolean()));
                }
            }
        }
        // Replace saved coal and iron ore offers with 2 aburaage.
        if (role() > 0 && this.offers != null) {
            for (int i = 0; i < this.offers.size(); i++) {
                MerchantOffer offer = this.offers.get(i);
                ItemStack result = offer.getResult();
                // Runs after the food re-roll, so coal and iron ore offers, which quantity()
                // ignores, are turned into 2 aburaage here at their one-emerald price.
                if ((result.is(Items.COAL) || result.is(Items.IRON_ORE))
                        && offer.getItemCostA().itemStack().is(Items.EMERALD)
                        && offer.getItemCostA().count() == 1 && offer.getItemCostB().isEmpty()) {
                    MerchantOffer replacement = new MerchantOffer(
                            offer.getItemCostA(), offer.getItemCostB(),
                            new ItemStack(Obronia.ABURAAGE, 2),
                            offer.getUses(), offer.getMaxUses(), offer.getXp(),
                            offer.getPriceMultiplier(), offer.getDemand());
                    replacement.setSpecialPriceDiff(offer.getSpecialPriceDiff());
                    this.offers.set(i, replacement);
                }
            }
        }
        // Turn saved one-emerald stone or iron tool offers into the current iron tool offer.
        if (role() > 0 && this.offers != null) {
            for (int i = 0; i < this.offers.size(); i++) {
                MerchantOffer offer = this.offers.get(i);
                ItemStack result = offer.getResult();
                // Each stone tool maps to the iron tool of the same kind. An iron tool maps to
                // itself, and any other item gives null and is skipped.
                Item replacement = result.is(Items.STONE_PICKAXE) ? Items.IRON_PICKAXE
                        : result.is(Items.STONE_SHOVEL) ? Items.IRON_SHOVEL
                        : result.is(Items.STONE_AXE) ? Items.IRON_AXE
                        : result.is(Items.STONE_HOE) ? Items.IRON_HOE
                        : ironTool(result) ? result.getItem() : null;
                if (replacement != null && result.getCount() == 1
                        && offer.getItemCostA().itemStack().is(Items.EMERALD)
                        && offer.getItemCostA().count() == 1 && offer.getItemCostB().isEmpty()) {
                    // Stone tools get a new enchanted iron tool, while saved iron tools keep a
                    // copy of their stack, enchantments included. Both get a fresh 3-or-10 emerald
                    // price, which also sets their deception chance.
                    MerchantOffer upgraded = new MerchantOffer(
                            new ItemCost(Items.EMERALD, this.random.nextBoolean() ? 3 : 10), offer.getItemCostB(),
                            ironTool(result) ? result.copy() : enchantedTool(replacement),
                            offer.getUses(), offer.getMaxUses(), offer.getXp(),
                            offer.getPriceMultiplier(), offer.getDemand());
                    upgraded.setSpecialPriceDiff(offer.getSpecialPriceDiff());
                    this.offers.set(i, upgraded);
                }
            }
        }
    }
}
