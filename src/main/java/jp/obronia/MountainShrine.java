/*
 * A decorative block whose outline is one fixed shape of four boxes, measured in sixteenths of a
 * block and stacked from the ground: a 12×12 base two high, an 8-wide body up to height 10, a
 * 12×12 roof slab up to 12, and a 6×6 cap up to 14.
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

/** 山の祠。台座と社殿、屋根を組み合わせた形状を持つ。 */
public final class MountainShrine extends Block {
    private static final VoxelShape SHAPE = Shapes.or(
        box(2, 0, 2, 14, 2, 14),
        box(4, 2, 4, 12, 10, 12),
        box(2, 10, 2, 14, 12, 14),
        box(5, 12, 5, 11, 14, 11));

    public MountainShrine(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level,
            BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
