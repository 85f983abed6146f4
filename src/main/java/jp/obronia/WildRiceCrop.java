/*
 * A crop that accepts grass blocks, dirt and mud as ground, besides the farmland test of
 * CropBlock. Its base seed item is the rice plant, which CropBlock uses for the picked item stack.
 */
package jp.obronia;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** 水辺の草地・土・泥に自生する稲。 */
public final class WildRiceCrop extends CropBlock {
	public WildRiceCrop(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected ItemLike getBaseSeedId() {
		return Obronia.RICE_PLANT;
	}

	@Override
	protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
		return super.mayPlaceOn(state, level, pos)
				|| state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.MUD);
	}
}
