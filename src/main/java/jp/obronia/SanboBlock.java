/*
 * Makes the offering stand block. It gives the stand a two-box pedestal shape and keeps the packed
 * offerings and a ritual flag in its block state for drawing. All behaviour goes to SanboEntity:
 * clicks reach SanboEntity.use on the server, and ticks that the entity schedules come back
 * through tick to run SanboEntity.finish.
 */
package jp.obronia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SanboBlock extends BaseEntityBlock {
	public static final MapCodec<SanboBlock> CODEC = simpleCodec(SanboBlock::new);
	/**
	 * Up to three offerings are packed as base-7 digits, each from 0 to 6, so the largest value is
	 * 6 + 6*7 + 6*49 = 342; for example, [1, 2] packs to 1 + 2*7 = 15.
	 */
	public static final IntegerProperty CONTENTS = IntegerProperty.create("contents", 0, 342);
	/**
	 * True while the entity's stage is not 0, as written by SanboEntity.update.
	 */
	public static final BooleanProperty RITUAL = BooleanProperty.create("ritual");

	public SanboBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(CONTENTS, 0).setValue(RITUAL, false));
	}

	@Override
	protected MapCodec<SanboBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(CONTENTS, RITUAL);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new SanboEntity(pos, state);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// A 6x6 stem from height 0 to 6 with a 14x14 tray from 6 to 8 on top, measured in
		// sixteenths of a block.
		return Shapes.or(Block.box(5, 0, 5, 11, 6, 11), Block.box(1, 6, 1, 15, 8, 15));
	}

	private InteractionResult use(Level level, BlockPos pos, Player player, InteractionHand hand) {
		// The entity is only changed on the server, but SUCCESS is returned on both sides so the
		// client also treats the click as handled.
		if (level instanceof ServerLevel && level.getBlockEntity(pos) instanceof SanboEntity sanbo) sanbo.use(player, hand);
		return InteractionResult.SUCCESS;
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		// 供えもの以外の品を持っているときは通常の使用に回す。
		if (!stack.isEmpty() && Sanbo.kind(stack) == 0) return InteractionResult.PASS;
		return use(level, pos, player, hand);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
			BlockHitResult hit) {
		// The main hand is passed in, and SanboEntity.use reads whatever it holds; an empty hand
		// takes back the last offering.
		return use(level, pos, player, InteractionHand.MAIN_HAND);
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		// Runs for the ticks SanboEntity schedules: 20 ticks after a ritual starts and 40 ticks
		// after a gift appears.
		if (level.getBlockEntity(pos) instanceof SanboEntity sanbo) sanbo.finish();
	}
}
