/*
 * Throws a KotsurenBlade owned by the player along their look direction, on the server only. Use
 * is refused while the stack is on cooldown or while the player already has a blade within 96
 * blocks. Only after the blade spawns does it start a 30-tick cooldown, spend one durability and
 * play a throw sound.
 */
package jp.obronia;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class Kotsuren extends Item {
	public Kotsuren(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		final var stack = player.getItemInHand(hand);
		if (player.getCooldowns().isOnCooldown(stack)) {
			return InteractionResult.FAIL;
		}

		if (level instanceof ServerLevel server) {
			// This allows one live blade per owner; the search box is the player's bounds grown by
			// 96 blocks on each side.
			if (!server.getEntitiesOfClass(KotsurenBlade.class, player.getBoundingBox().inflate(96.0D), blade -> player.equals(blade.getOwner())).isEmpty()) {
				return InteractionResult.FAIL;
			}

			final var blade = new KotsurenBlade(server, player);
			// Scaling the unit look vector by 1.6 sets the launch speed.
			blade.setDeltaMovement(player.getLookAngle().scale(1.6D));
			// The cooldown and durability cost below apply only if the world accepted the entity.
			if (!server.addFreshEntity(blade)) {
				return InteractionResult.FAIL;
			}

			player.getCooldowns().addCooldown(stack, 30);
			stack.hurtAndBreak(1, player, hand);
			server.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.5F, 1.2F);
		}

		return InteractionResult.SUCCESS;
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(stack, context, display, tooltip, flag);
		tooltip.accept(Component.translatable("tooltip.obronia.kotsuren"));
	}
}
