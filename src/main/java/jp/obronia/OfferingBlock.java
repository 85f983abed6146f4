/*
 * Gives a decorative block a fixed shape made of five boxes, returned the same for every block
 * state and position.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** 供え物の台。台座と盆、その上の供物を組み合わせた形状を持つ。 */
public final class OfferingBlock extends Block {
    /**
     * Coordinates are in sixteenths of a block: a 6-wide pedestal up to height 5, a 14-wide tray
     * from 5 to 7, and three pieces standing on the tray from height 7.
     */
    private static final VoxelShape SHAPE = Shapes.or(
        box(5, 0, 5, 11, 5, 11),
        box(1, 5, 1, 15, 7, 15),
        box(3, 7, 3, 6, 15, 6),
        box(8, 7, 3, 13, 9, 8),
        box(8, 7, 10, 13, 12, 15));

    public OfferingBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level,
            BlockPos pos, CollisionContext context) {
        // The shape never depends on state, level or position, so one shape built once is reused.
        return SHAPE;
    }
}
