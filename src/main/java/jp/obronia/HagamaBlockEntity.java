/*
 * Stores how much rice (0–10) the pot holds, whether it has water, and its cooking progress in
 * ticks, and persists these under the keys Rice, Progress and Water. Player clicks add rice or
 * water and show a status line. Each server tick checks the furnace below and, once the pot is
 * full, draws heat from that furnace through the FurnaceHeatAccess accessor, lighting fresh fuel
 * when the heat is used up. It advances progress only while heated and finally pops out ten cooked
 * rice. The helper phase keeps the HagamaBlock.PHASE block state in step with these fields.
 */
package jp.obronia;

import jp.obronia.mixin.FurnaceHeatAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class HagamaBlockEntity extends BlockEntity {
    /**
     * At 20 ticks per second this is 20 seconds of heated cooking.
     */
    public static final int COOK_TICKS = 400;
    /**
     * Ranges from 0 to 10; cooking needs exactly 10.
     */
    private int rice;
    private int progress;
    private boolean water;

    public HagamaBlockEntity(BlockPos position, BlockState state) { super(Hagama.ENTITY, position, state); }
    public int rice() { return rice; }
    public boolean water() { return water; }
    public int progress() { return progress; }

    @Override protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Rice", rice); output.putInt("Progress", progress); output.putBoolean("Water", water);
    }

    @Override protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Clamping keeps saved values inside the ranges the rest of the code assumes, so a saved
        // rice count of 15 loads as 10.
        rice = Math.clamp(input.getIntOr("Rice", 0), 0, 10); progress = Math.clamp(input.getIntOr("Progress", 0), 0, COOK_TICKS);
        water = input.getBooleanOr("Water", false);
    }

    public boolean use(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        boolean accepted = false;
        if (held.is(Obronia.RAW_RICE) && rice < 10) {
            // Takes only what fits; with 7 rice and a stack of 5, amount is 3, rice becomes 10 and
            // the stack drops to 2.
            int amount = Math.min(10 - rice, held.getCount());
            rice += amount;
            if (!player.getAbilities().instabuild) held.shrink(amount);
            accepted = true;
        } else if (held.is(Items.WATER_BUCKET) && !water) {
            water = true;
            if (!player.getAbilities().instabuild) {
                held.shrink(1);
                ItemStack bucket = new ItemStack(Items.BUCKET);
                // If the inventory cannot take the empty bucket, it is dropped at the player's
                // feet.
                if (!player.getInventory().add(bucket)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), bucket);
            }
            accepted = true;
        }
        // The phase is recomputed only after a change; the status message is sent even when
        // nothing was accepted.
        if (accepted) { setChanged(); phase(rice == 0 && !water ? 0 : 1); }
        player.sendOverlayMessage(status());
        return accepted;
    }

    public Component status() {
        // Adding 19 before dividing rounds up to whole seconds; progress 0 gives 419/20 = 20 and
        // progress 381 gives 38/20 = 1.
        int seconds = (COOK_TICKS - progress + 19) / 20;
        return Component.literal("羽釜：米 " + rice + "/10｜水 " + (water ? "あり" : "なし")
                + ((rice == 10 && water) ? "｜あと " + seconds + "秒（かまどに燃料）" : "｜生米10個と水バケツを右クリックで投入"));
    }

    private void phase(int value) {
        // Writing the block only when the value differs avoids sending a block update every tick.
        if (level != null && getBlockState().getValue(HagamaBlock.PHASE) != value)
            level.setBlock(worldPosition, getBlockState().setValue(HagamaBlock.PHASE, value), Block.UPDATE_ALL);
    }

    public static void tick(Level level, BlockPos position, BlockState state, HagamaBlockEntity entity) {
        if (!(level instanceof ServerLevel server)) return;
        // Losing the furnace below breaks the pot and drops it.
        if (!level.getBlockState(position.below()).is(Blocks.FURNACE)) { level.destroyBlock(position, true); return; }
        // Progress is left as it is here, so a partly cooked batch keeps its count until it is
        // full again.
        if (entity.rice != 10 || !entity.water) {
            entity.phase(entity.rice == 0 && !entity.water ? 0 : 1);
            return;
        }
        if (level.getBlockEntity(position.below()) instanceof AbstractFurnaceBlockEntity furnace) {
            FurnaceHeatAccess access = (FurnaceHeatAccess) furnace;
            // When heat has run out, one fuel item is consumed, heat and duration are both set to
            // that fuel's burn time, and the furnace block is marked LIT. If the slot holds no
            // burnable item, nothing changes.
            if (access.obronia$heat() <= 0) {
                ItemStack fuel = furnace.getItem(AbstractFurnaceBlockEntity.SLOT_FUEL);
                int duration = access.obronia$burnDuration(server, fuel);
                if (duration > 0) {
                    FurnaceHeatAccess.obronia$consumeFuel(server, position.below(), access.obronia$items(), fuel);
                    access.obronia$heat(duration); access.obronia$duration(duration);
                    level.setBlock(position.below(), level.getBlockState(position.below()).setValue(AbstractFurnaceBlock.LIT, true), Block.UPDATE_ALL);
                    furnace.setChanged();
                }
            }
            // Without heat the pot falls back to phase 1 and progress stays where it is.
            if (access.obronia$heat() <= 0) { entity.phase(1); return; }
            entity.phase(2); entity.progress++; entity.setChanged();
            // Steam particles appear once every 20 ticks of cooking.
            if (entity.progress % 20 == 0) server.sendParticles(ParticleTypes.CLOUD, position.getX() + 0.5, position.getY() + 0.85, position.getZ() + 0.5,
                    2, 0.15, 0.06, 0.15, 0.01);
            // Fields are reset before the output spawns; the ten cooked rice pop upward with the
            // normal pickup delay.
            if (entity.progress >= COOK_TICKS) {
                entity.rice = 0; entity.water = false; entity.progress = 0; entity.phase(0); entity.setChanged();
                ItemEntity output = new ItemEntity(level, position.getX() + 0.5, position.getY() + 1, position.getZ() + 0.5,
                        new ItemStack(Obronia.COOKED_RICE, 10));
                output.setDeltaMovement(0, 0.22, 0); output.setDefaultPickUpDelay(); server.addFreshEntity(output);
            }
        }
    }

    @Override public void preRemoveSideEffects(BlockPos position, BlockState state) {
        // Only the raw rice is returned; water and progress are discarded. The fields are zeroed
        // after the drop so the entity no longer holds rice that has already been dropped.
        if (level instanceof ServerLevel server && rice > 0) {
            Containers.dropItemStack(server, position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5,
                    new ItemStack(Obronia.RAW_RICE, rice));
            rice = 0; water = false; progress = 0;
        }
        super.preRemoveSideEffects(position, state);
    }
}
