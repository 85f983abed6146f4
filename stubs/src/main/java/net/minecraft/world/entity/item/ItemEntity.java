// Stand-in for Minecraft's ItemEntity: a dropped item stack with a pick-up delay, picked up by players it touches.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        item = stack;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        // Age always grows here, while Minecraft leaves an age of -32768 unchanged so that such
        // items never despawn.
        age++;
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        // Minecraft uses the block's friction here, not a flat half.
        setDeltaMovement(getDeltaMovement().scale(onGround() ? 0.5 : 0.98));
        if (item.isEmpty() || age >= 6000) {
            discard();
            return;
        }
        if (!level().isClientSide() && pickupDelay == 0) {
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0), Player::isAlive)) {
                playerTouch(player);
                if (item.isEmpty()) break;
            }
        }
    }

    public void playerTouch(Player player) {
        if (pickupDelay > 0 || item.isEmpty() || player.isSpectator()) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The stack is not saved here, while Minecraft also writes the item and the entity's
        // health.
        output.putInt("PickupDelay", pickupDelay);
        output.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        pickupDelay = input.getIntOr("PickupDelay", 0);
        age = input.getIntOr("Age", 0);
    }
}
