/*
 * An item that, on the server, blows a wind from the player along their look direction, then
 * starts a 40-tick cooldown and costs one point of durability.
 */
package jp.obronia;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class FeatherFan extends Item {
    public FeatherFan(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        var stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }
        if (level instanceof ServerLevel serverLevel) {
            YokaiWind.blow(serverLevel, player, player.getLookAngle(), 7D, 1.4F, 0F);
            player.getCooldowns().addCooldown(stack, 40);
            stack.hurtAndBreak(1, player, hand);
        }
        // SUCCESS is also returned on the client, although the wind, cooldown and damage happen
        // only on the server.
        return InteractionResult.SUCCESS;
    }
}
