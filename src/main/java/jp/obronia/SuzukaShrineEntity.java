/*
 * Block entity for the shrine that keeps two offering flags, saved under the keys Sake and Sushi.
 * On the server, removing the shrine drops one sake and one sushi item for each flag that is set,
 * then clears both flags before the base removal logic runs.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Block entity remembering whether sake and sushi have been offered at the shrine. */
public final class SuzukaShrineEntity extends BlockEntity {
	private boolean sake, sushi;

	public SuzukaShrineEntity(BlockPos pos, BlockState state) {
		// Binds this entity to the shrine's registered block entity type.
		super(Otake.SHRINE_ENTITY, pos, state);
	}

	public boolean sake() { return sake; }
	public boolean sushi() { return sushi; }

	@Override protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putBoolean("Sake", sake);
		output.putBoolean("Sushi", sushi);
	}

	@Override protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Missing keys read as false, so data saved without them loads as no offerings.
		sake = input.getBooleanOr("Sake", false);
		sushi = input.getBooleanOr("Sushi", false);
	}

	/** Offerings are never accepted; no item is consumed. */
	public boolean offer(Player player, InteractionHand hand) {
		return false;
	}

	@Override public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		if (level instanceof ServerLevel server) {
			// Drop the stored offerings when the shrine is removed.
			if (sake) Containers.dropItemStack(server, pos.getX(), pos.getY(), pos.getZ(), new ItemStack(Obronia.SAKE));
			if (sushi) Containers.dropItemStack(server, pos.getX(), pos.getY(), pos.getZ(), new ItemStack(Obronia.SUSHI));
			// Clearing both flags after dropping means a second call on the same entity drops
			// nothing more.
			sake = false;
			sushi = false;
		}
		super.preRemoveSideEffects(pos, state);
	}
}
