/*
 * Backs a 27-slot chest that can be linked to up to two pantries offset along the z axis and that
 * holds one-time treasure. prepareTreasure stocks fixed slots. setChanged compares the stock
 * against those amounts on every change and calls claim once any of it is taken. claim unlinks
 * both sides and removes the partner block. Link offsets and treasure flags are saved and loaded
 * with the items.
 */
package jp.obronia;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class EndlessPantryBlockEntity extends BaseContainerBlockEntity {

    private int partnerDz;
    private int secondDz;
    private boolean treasureReady;
    private boolean emeraldReward;
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    public EndlessPantryBlockEntity(BlockPos pos, BlockState state) {
        super(Obronia.ENDLESS_PANTRY_ENTITY, pos, state);
    }

    public int partnerDz() {
        return partnerDz;
    }

    /**
     * Also clears the second offset. link(0) fully unlinks, which stops setChanged from starting
     * another claim.
     */
    public void link(int partnerDz) {
        this.partnerDz = partnerDz;
        this.secondDz = 0;
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("PartnerDz", partnerDz);
        output.putInt("SecondDz", secondDz);
        output.putBoolean("TreasureReady", treasureReady);
        output.putBoolean("EmeraldReward", emeraldReward);
        ContainerHelper.saveAllItems(output, items);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // valid keeps only offsets of 2 or 4 in either direction. For example, a stored -2 or 4
        // loads unchanged, while 3 loads as 0, meaning unlinked.
        partnerDz = valid(input.getIntOr("PartnerDz", 0));
        secondDz = valid(input.getIntOr("SecondDz", 0));
        treasureReady = input.getBooleanOr("TreasureReady", false);
        emeraldReward = input.getBooleanOr("EmeraldReward", false);
        items = NonNullList.withSize(27, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
    }

    @Override
    public int getContainerSize() {
        return 27;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.obronia.mayoi_treasure_chest");
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory playerInventory) {
        return ChestMenu.threeRows(id, playerInventory, this);
    }

    /**
     * Runs once per block entity, because the treasureReady flag stops later calls from refilling
     * slots 11, 13, 15 and 22.
     */
    public void prepareTreasure() {
        if (treasureReady) {
            return;
        }
        treasureReady = true;
        items.set(11, new ItemStack(Items.GOLD_INGOT, 30));
        items.set(13, new ItemStack(Items.COPPER_INGOT, 30));
        items.set(15, new ItemStack(Items.IRON_INGOT, 30));
        items.set(22, new ItemStack(Items.EMERALD, 10));
        emeraldReward = true;
        setChanged();
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Claims only when all of these hold: the treasure is in place, a link exists, the code
        // runs on the server, the block is still the treasure chest, and a stocked item has
        // dropped below its amount. Taking a single gold ingot, which leaves 29, is enough.
        if (treasureReady
                && (partnerDz != 0 || secondDz != 0)
                && level instanceof ServerLevel serverLevel
                && getBlockState().is(Obronia.MAYOI_TREASURE_CHEST_BLOCK)
                && (countItem(Items.GOLD_INGOT) < 30
                || countItem(Items.COPPER_INGOT) < 30
                || countItem(Items.IRON_INGOT) < 30
                || emeraldReward && countItem(Items.EMERALD) < 10)) {
            claim(serverLevel);
        }
    }

    /**
     * The empty body replaces the base class's removal side effects, so nothing runs here when the
     * block is removed.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    /**
     * Stocks the treasure first if needed, then returns copies of the non-empty stacks, so callers
     * can use them without changing the container.
     */
    public List<ItemStack> treasureDrops() {
        prepareTreasure();
        return items.stream()
                .filter(stack -> !stack.isEmpty())
                .map(ItemStack::copy)
                .toList();
    }

    private static int valid(int value) {
        return Math.abs(value) == 2 || Math.abs(value) == 4 ? value : 0;
    }

    public void claim(ServerLevel level) {
        // The offsets are copied before link(0) zeroes them. Zeroing them first means the
        // setChanged inside link fails the link check, so claim does not re-enter.
        var dzs = new int[]{partnerDz, secondDz};
        link(0);
        for (var dz : dzs) {
            if (dz == 0) continue;
            var otherPos = worldPosition.offset(0, 0, dz);
            // Loads the partner's chunk so its block entity can be looked up.
            level.getChunkAt(otherPos);
            // The partner is removed only if it links back by the opposite offset and is a
            // different block from this one. Its own link(0) likewise keeps its setChanged from
            // claiming.
            if (level.getBlockEntity(otherPos) instanceof EndlessPantryBlockEntity other
                    && (other.partnerDz == -dz || other.secondDz == -dz)
                    && other.getBlockState().getBlock() != getBlockState().getBlock()) {
                other.link(0);
                other.clearContent();
                level.removeBlock(otherPos, false);
            }
        }
    }
}
