/*
 * Defines a pot block that can only be placed directly on top of a furnace and carries a 0–2 phase
 * in its block state. It hands every interaction and server tick to its block entity,
 * HagamaBlockEntity, which holds the contents and updates the phase. Interactions both with and
 * without an item go through one private helper, so an empty hand still reaches the entity and
 * gets a status message.
 */
package jp.obronia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HagamaBlock extends BaseEntityBlock {
    public static final MapCodec<HagamaBlock> CODEC = simpleCodec(HagamaBlock::new);
    /**
     * The block entity sets the phase: 0 when it holds no rice and no water, 1 when partly filled
     * or full but unheated, and 2 while it is cooking.
     */
    public static final IntegerProperty PHASE = IntegerProperty.create("phase", 0, 2);
    /**
     * Overlapping boxes in sixteenths of a block; the 8–10 box is the only one spanning the full
     * block width.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(3, 0, 3, 13, 3, 13),
            Block.box(2, 3, 2, 14, 11, 14), Block.box(0, 8, 0, 16, 10, 16), Block.box(1, 11, 1, 15, 13, 15));

    public HagamaBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every new block starts at phase 0, matching an empty block entity.
        registerDefaultState(stateDefinition.any().setValue(PHASE, 0));
    }

    @Override
    protected MapCodec<HagamaBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PHASE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Returning null makes placement fail, so the pot can only go on a block that is a
        // furnace.
        return context.getLevel().getBlockState(context.getClickedPos().below()).is(Blocks.FURNACE)
                ? defaultBlockState() : null;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HagamaBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker runs on the client, so all cooking logic is server-side; createTickerHelper
        // yields a ticker only when the requested type is Hagama.ENTITY.
        return level.isClientSide() ? null : createTickerHelper(type, Hagama.ENTITY,
                (tickLevel, pos, tickState, entity) -> HagamaBlockEntity.tick(tickLevel, pos, tickState, entity));
    }

    /**
     * SUCCESS is returned on both sides, but only the server changes the contents, and only if the
     * block entity at this position has the expected type.
     */
    private InteractionResult use(Level level, BlockPos pos, Player player, InteractionHand hand) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof HagamaBlockEntity entity) {
            entity.use(player, hand);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // No item is involved here, so the main hand is used; the entity then accepts nothing and
        // only shows its status.
        return use(level, pos, player, InteractionHand.MAIN_HAND);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return use(level, pos, player, hand);
    }
}
