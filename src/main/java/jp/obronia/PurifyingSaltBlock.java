/*
 * A salt-cairn block whose behaviour lives in its block entity. It creates a
 * PurifyingSaltBlockEntity for each placed block and, on the server only, hands the per-tick
 * update to that entity's static tick. The client gets no ticker. Its outline is a fixed stack of
 * boxes, the same in every block state.
 */
package jp.obronia;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A salt cairn that drives evil off its ground. */
public final class PurifyingSaltBlock extends BaseEntityBlock {
    /**
     * Built from the properties constructor and returned by codec() for block serialization.
     */
    public static final MapCodec<PurifyingSaltBlock> CODEC = simpleCodec(PurifyingSaltBlock::new);
    /**
     * Measured in sixteenths of a block: a 6-wide base, a 14-wide ledge at heights 5–7, then
     * narrowing tiers up to a 2-wide tip that ends at 14.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(5, 0, 5, 11, 5, 11),
            Block.box(1, 5, 1, 15, 7, 15),
            Block.box(3, 7, 3, 13, 9, 13),
            Block.box(5, 9, 5, 11, 12, 11),
            Block.box(7, 12, 7, 9, 14, 9));

    public PurifyingSaltBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<PurifyingSaltBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PurifyingSaltBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level,
                                                                  BlockState state,
                                                                  BlockEntityType<T> type) {
        // createTickerHelper gives a ticker only when the requested type is PURIFYING_SALT_ENTITY,
        // so other block entity types get null.
        return level.isClientSide() ? null : createTickerHelper(type,
                Obronia.PURIFYING_SALT_ENTITY,
                (lvl, pos, st, be) -> PurifyingSaltBlockEntity.tick(lvl, pos, st, be));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        return SHAPE;
    }
}
