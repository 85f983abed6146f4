/*
 * A shrine block with a SuzukaShrineEntity and one fixed outline made of four boxes. Every
 * right-click, with or without an item, goes to the entity's offer method on the server, and the
 * click always reports SUCCESS.
 */
package jp.obronia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** 鈴鹿の祠。供え物を受ける社で、台座と社殿、屋根の形状を持つ。 */
public final class SuzukaShrine extends BaseEntityBlock {
	public static final MapCodec<SuzukaShrine> CODEC = simpleCodec(SuzukaShrine::new);
	/**
	 * Boxes are in pixel units of 1/16 block: a 12x12 plinth up to y 2, an 8x8 body up to y 10, a
	 * 12x12 roof slab up to y 12 and a 6x6 cap up to y 14. getShape returns the merged shape for
	 * every state.
	 */
	private static final VoxelShape SHAPE = Shapes.or(
		box(2, 0, 2, 14, 2, 14),
		box(4, 2, 4, 12, 10, 12),
		box(2, 10, 2, 14, 12, 14),
		box(5, 12, 5, 11, 14, 11));

	public SuzukaShrine(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<SuzukaShrine> codec() {
		return CODEC;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new SuzukaShrineEntity(pos, state);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	private InteractionResult use(Level level, BlockPos pos, Player player, InteractionHand hand) {
		// offer runs only in a ServerLevel that holds a shrine entity. The result is SUCCESS on
		// both sides, even when nothing was offered.
		if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof SuzukaShrineEntity shrine) shrine.offer(player, hand);
		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		return use(level, pos, player, hand);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		// No hand reaches this path, so the main hand is passed.
		return use(level, pos, player, InteractionHand.MAIN_HAND);
	}
}
