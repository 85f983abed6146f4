/*
 * A cucumber crop that may also stand on grass blocks and dirt, besides whatever CucumberCrop
 * itself accepts.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class WildCucumberCrop extends CucumberCrop {
    public WildCucumberCrop(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return super.mayPlaceOn(state, level, pos) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT);
    }
}
