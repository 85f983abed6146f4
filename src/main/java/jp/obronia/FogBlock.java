/*
 * A block with a tile index and a horizontal axis that checks its own validity through Torii every
 * 20 ticks from placement onward. While it stays valid, server players standing in it are passed
 * to Torii.enter. Torii.clearInvalidFog decides both whether the recurring check continues and
 * whether entry happens.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class FogBlock extends Block {

    public static final IntegerProperty TILE = IntegerProperty.create("tile", 0, 5);
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    public FogBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is tile 0 on the X axis.
        registerDefaultState(stateDefinition.any().setValue(TILE, 0).setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TILE, AXIS);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (level instanceof ServerLevel serverLevel) {
            // Starts the 20-tick check loop that tick keeps alive.
            serverLevel.scheduleTick(pos, this, 20);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Reschedules only while clearInvalidFog returns false and this block is still at pos, so
        // the loop ends once the fog is cleared or replaced.
        if (!Torii.clearInvalidFog(level, pos, state) && level.getBlockState(pos).is(this)) {
            level.scheduleTick(pos, this, 20);
        }
    }

    @Override
    protected void entityInside(
            BlockState state,
            Level level,
            BlockPos pos,
            Entity entity,
            InsideBlockEffectApplier effectApplier,
            boolean intersects
    ) {
        // The validity check runs again on every contact, so entry happens only through fog that
        // this check leaves in place.
        if (level instanceof ServerLevel serverLevel
                && entity instanceof ServerPlayer player
                && !Torii.clearInvalidFog(serverLevel, pos, state)) {
            Torii.enter(serverLevel, pos, player);
        }
    }
}
